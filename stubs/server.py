#!/usr/bin/env python3
"""Stand-in for the app's server (cn.com.sylenor), for the tests and the demo; not the real service.

Answers GET <any prefix>/<name>.json?<query> as the app's ApiClient asks (login: a POST whose multipart
form fields join the query's), with
{"IsSuccess", "StatusCode", "Description", "ReturnValue"} where ReturnValue is the JSON text of the
bean the caller maps (field names as in cn.com.sylenor.bean). Every answer is computed from the
made-up data file (stubs/data.json) and the state kept in memory: users, sessions (tokens),
favourites, votes and, per client Imsi, when it last asked for news notices / update counts.
Also serves the picture and package files the data names, from stubs/files/.

    python3 stubs/server.py [--port N] [--data stubs/data.json]
Binds 127.0.0.1 only; with --port 0 a free port is picked. The first stdout line is "PORT <n>".
Standard library only.
"""
import argparse
import calendar
import datetime
import hashlib
import json
import os
import re
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from email.parser import BytesParser
from email.policy import HTTP
from urllib.parse import unquote_plus

HERE = os.path.dirname(os.path.abspath(__file__))
D = {}                                  # the data file
CATS, PROD, SUB, NEWS, ART = [], {}, {}, {}, {}
USERS, SESSIONS, FAVS, VOTES, MARKS = {}, {}, {}, {}, {}
LOCK = threading.Lock()
PORT = [0]


def load(path):
    D.update(json.load(open(path, encoding='utf-8')))
    days = [datetime.date(*map(int, d.split('/'))) for d in D['PriceDates']]    # made-up days, moved to end today
    D['PriceDates'] = [(d + (datetime.date.today() - days[-1])).strftime('%Y/%m/%d') for d in days]
    for c in D['Categories']:
        CATS.append(c)
        for p in c['Products']:
            p['Cat'] = c['Name']
            PROD[p['ProdId']] = p
            for s in p['Subs']:
                s['Cat'], s['Parent'] = p['ProdName'], p['ProdId']
                SUB[s['ProdId']] = (s, p)
    for n in D['News']:
        NEWS[n['NewsId']] = n
    for a in D['ImportArticles']:
        ART[a['Id']] = a
    for u in D['Users']:
        USERS[u['Mobile']] = dict(u)
        FAVS[u['Mobile']] = list(u.get('Favs', []))


# ---------------------------------------------------------------- helpers
class Fail(Exception):
    def __init__(self, desc, code=400, bean=None):
        Exception.__init__(self, desc)
        self.desc, self.code, self.bean = desc, code, bean


def num(v):
    return ('%.2f' % float(v)).rstrip('0').rstrip('.')


def signed(v):
    return ('+' if v > 0 else '') + num(v)


def pct(chg, base):
    return '%+.2f%%' % (chg * 100.0 / abs(base)) if base and chg else '0.00%'


def norm_date(s, month=False):
    """'2025/5/3', '2025-05-03' -> '2025/05/03' ('2025/05' with month=True); '' stays ''."""
    m = re.match(r'^(\d{4})\D(\d{1,2})(?:\D(\d{1,2}))?', s or '')
    if not m:
        return ''
    if month or not m.group(3):
        return '%s/%02d' % (m.group(1), int(m.group(2)))
    return '%s/%02d/%02d' % (m.group(1), int(m.group(2)), int(m.group(3)))


def day_index(date):
    """Index of the last price day on or before date ('' = the latest day)."""
    dates = D['PriceDates']
    if not date:
        return len(dates) - 1
    idx = [i for i, d in enumerate(dates) if d <= date]
    if not idx:
        raise Fail('%s 之前暂无行情数据' % date, 404)
    return idx[-1]


def ts(date):
    y, m, d = (int(x) for x in date.split('/'))
    return calendar.timegm((y, m, d, 0, 0, 0)) * 1000


def page(items, p):
    cur, per = max(int(p.get('Page') or 1), 1), max(int(p.get('PerPage') or 20), 1)
    return items[(cur - 1) * per:cur * per], {'Total': len(items), 'CurPage': cur, 'PerPage': per}


def base_url(prefix):
    return 'http://127.0.0.1:%d%s' % (PORT[0], prefix)


def caller(p):
    s = SESSIONS.get(p.get('TokenKey') or '')
    if s and s['secret'] == p.get('TokenSecret'):
        return USERS.get(s['mobile'])
    return None


def need_user(p, what):
    u = caller(p)
    if not u:
        raise Fail('请先登录后再%s' % what, 401)
    return u


def newer(sent):
    """The data's software when it is newer than what the client sent (a version code or name)."""
    sw, sent = D['Software'], (sent or '').strip()
    if re.match(r'^\d+$', sent):
        return int(sent) < sw['NewSoftVersionId']
    mine = [int(x) for x in re.findall(r'\d+', sent)]
    return mine < [int(x) for x in re.findall(r'\d+', sw['NewSoftVersionName'])]


def soft(prefix):
    sw = D['Software']
    return {'NewSoftVersionId': sw['NewSoftVersionId'], 'NewSoftVersionName': sw['NewSoftVersionName'],
            'NewSoftVersionDownUrl': base_url(prefix) + sw['File'], 'NewAndroidMark': sw['NewAndroidMark']}


# ---------------------------------------------------------------- products and pages
def prod_item(p, u=None, data=None):
    it = {'ProdId': p['ProdId'], 'ProdName': p['ProdName'], 'ProdType': p.get('Cat', ''),
          'RssFlag': 1 if u and p.get('Parent', p['ProdId']) in u['Products'] else 0}
    if data is not None:
        it['data'] = data
    return it


def my_products(u):
    """The caller's products in the caller's order (a guest gets every product)."""
    if u:
        return [PROD[i] for i in u['Products'] if i in PROD]
    return [p for c in CATS for p in c['Products']]


def offered(u, key):
    """Products a page offers: those with sub-products holding `key`, the caller's own first."""
    mine = my_products(u)
    rest = [p for c in CATS for p in c['Products'] if p not in mine]
    return [prod_item(p, u) for p in mine + rest if key is None or any(s.get(key) for s in p['Subs'])]


def level(u):
    return D['Levels'][u['Level'] if u else 'visitor']


def marks_for(lv):
    cols = [D['Columns']['Free']]
    cols += [D['Columns'][k] for k, f in (('SQ', 'SQRss'), ('FX', 'FXRss')) if lv[f] == '1']
    return '、'.join(cols)


def pictures(prefix):
    out = []
    for pic in D['Pictures']:
        it = {'PicImg': base_url(prefix) + pic['File'], 'Title': pic['Title']}
        if pic.get('NewsId'):
            it.update(NewsId=pic['NewsId'], AppId=pic['AppId'])
        else:
            url = pic.get('Url', '')
            it['Url'] = url if url.startswith('http') else base_url(prefix) + url
        out.append(it)
    return out


def init_view(u, prefix):
    lv = level(u)
    r = {'ServiceTel': D['ServiceTel'], 'SQRss': lv['SQRss'], 'FXRss': lv['FXRss'],
         'ProductList': [prod_item(p, u) for p in my_products(u)], 'PicList': pictures(prefix)}
    for k in ('KX', 'HQ', 'YJJ', 'ZST', 'XH'):
        r[k + 'ProductList'] = offered(u, 'Prices')
    r['HQProductList'].append({'ProdId': '', 'ProdName': '价格指数', 'ProdType': '', 'RssFlag': 0})  # index list
    r['LRProductList'] = offered(u, 'Profit')
    r['CXProductList'] = offered(u, 'Production')
    r['JCKProductList'] = offered(u, 'Trade')
    return r


def pick(p, key):
    """(product, its sub-products holding key, chosen sub-product) from CpId / ProdId."""
    cp, pid = p.get('CpId', ''), p.get('ProdId', '')
    prod = PROD.get(cp) or (SUB[cp][1] if cp in SUB else None)
    if prod is None:
        if cp:
            raise Fail('没有这个产品', 404)
        prod = next(x for c in CATS for x in c['Products'] if any(s.get(key) for s in x['Subs']))
    subs = [s for s in prod['Subs'] if s.get(key)]
    if not subs:
        raise Fail('%s暂无该项数据' % prod['ProdName'], 404)
    want = pid if pid in SUB else cp
    sub = next((s for s in subs if s['ProdId'] == want), subs[0])
    return prod, subs, sub


# ---------------------------------------------------------------- login.json
def h_login(p, prefix):
    t = p.get('t', '')
    u = caller(p)
    if t == 'init':
        return init_view(u, prefix), '初始化成功'
    if t == 'reg':
        mobile = p.get('Mobile', '')
        if not re.match(r'^1\d{10}$', mobile):
            raise Fail('手机号码格式不正确')
        with LOCK:
            if mobile in USERS:
                raise Fail('该手机号已注册，请直接登录', 409)
            USERS[mobile] = dict(D['NewUser'], Mobile=mobile, Name=mobile, Cate=p.get('cate', ''),
                                 Password=hashlib.md5(mobile[-6:].encode()).hexdigest())
        return {}, '注册成功，初始密码为手机号后六位，请登录'
    if t == 'product_dir':
        rss = set(u['Products']) if u else set()
        return {'productAll': [{'Name': c['Name'], 'childProduct': [
                    {'Name': x['ProdName'], 'Value': x['ProdId'], 'RssFlag': 1 if x['ProdId'] in rss else 0}
                    for x in c['Products']]} for c in CATS],
                'productRss': [{'Name': PROD[i]['ProdName'], 'Value': i, 'RssFlag': 1}
                               for i in (u['Products'] if u else []) if i in PROD]}, '获取成功'
    if t == 'member_intro':
        lv, names = level(u), '、'.join(x['ProdName'] for x in my_products(u))
        who = ('<p>%s，您好！您当前是<b>%s</b>，已订阅产品：%s。</p>' % (u['Name'], lv['Name'], names) if u else
               '<p>您当前是<b>游客</b>，注册成为会员可订阅产品、收藏和评价资讯。</p>')
        mark = who + '<p>可查看栏目：%s。</p><p>客服电话：%s</p>' % (marks_for(lv), D['ServiceTel'])
        lvs = D['Levels']
        return {'mark': mark, 'visitorMark': marks_for(lvs['visitor']), 'commonMemberMark': marks_for(lvs['common']),
                'vipMemberMark': marks_for(lvs['vip']), 'SQRss': lv['SQRss'], 'FXRss': lv['FXRss'],
                'ProductList': [prod_item(x, u) for x in my_products(u)]}, '获取成功'
    if t:
        raise Fail('未知的请求类型：%s' % t)
    mobile, pwd = p.get('Mobile', ''), (p.get('Password') or '').lower()
    user = USERS.get(mobile)
    if not user:
        raise Fail('该手机号尚未注册', 404)
    if pwd != user['Password']:
        raise Fail('密码错误，请重新输入', 401)
    key, secret = secrets.token_hex(16), secrets.token_hex(16)
    with LOCK:
        SESSIONS[key] = {'secret': secret, 'mobile': mobile, 'imsi': p.get('Imsi', '')}
    r = init_view(user, prefix)
    r['BaseInfo'] = {'TokenKey': key, 'TokenSecret': secret, 'ServiceTel': D['ServiceTel']}
    if newer(p.get('SoftVersion')):
        r['NewSoftVersion'] = soft(prefix)
    return r, '登录成功'


# ---------------------------------------------------------------- news.json / comments.json
def strip(html):
    return re.sub(r'<[^>]+>', '', html)


def latest_news_day():
    return max(n['Time'] for n in D['News'])[:10]


def news_item(n):
    day, hm = n['Time'][:10], n['Time'][11:]
    return {'NewsId': n['NewsId'], 'AppId': n['AppId'], 'Title': n['Title'], 'Auth': n['Auth'],
            'Time': hm if day == latest_news_day() else day[5:].replace('/', '-') + ' ' + hm,
            'Category': PROD[n['CpId']]['ProdName'] if n['CpId'] in PROD else '综合', 'Content': strip(n['Content'])}


def newest(items):
    return sorted(items, key=lambda n: (n['Time'], n['NewsId']), reverse=True)


def index_rows(i):
    out = []
    for x in D['Indices']:
        v = x['Values']
        out.append((x, v[i], v[i] - v[i - 1] if i else 0))
    return out


def counts(nid):
    n, v = NEWS[nid], VOTES.get(nid, {}).values()
    return n['Good'] + sum(1 for x in v if x > 0), n['Bad'] + sum(1 for x in v if x < 0)


def h_news(p, prefix):
    t, nid = p.get('t', 'list'), p.get('NewsId', '')
    if t == 'detail':
        n = NEWS.get(nid)
        if not n:
            raise Fail('该资讯不存在或已删除', 404)
        u = caller(p)
        good, bad = counts(nid)
        rel = [news_item(x) for x in newest(NEWS.values())
               if x['AppId'] == n['AppId'] and x['CpId'] == n['CpId'] and x is not n][:3]
        return {'Detail': {'NewsId': nid, 'Title': n['Title'], 'Auth': n['Auth'], 'Time': n['Time'],
                           'Content': n['Content'], 'NewsGoodNum': good, 'NewsBadNum': bad,
                           'ZanFlag': 1 if u and VOTES.get(nid, {}).get(u['Mobile'], 0) > 0 else 0,
                           'CollectionFlag': 1 if u and nid in FAVS.get(u['Mobile'], []) else 0,
                           'RelatedList': rel}}, '获取成功'
    if t in ('Collection_Add', 'Collection_Remove'):
        u = need_user(p, '收藏')
        if nid not in NEWS:
            raise Fail('该资讯不存在或已删除', 404)
        with LOCK:
            favs = FAVS.setdefault(u['Mobile'], [])
            had = nid in favs
            if had:
                favs.remove(nid)
            if t == 'Collection_Add':
                favs.insert(0, nid)
                return {}, '该资讯已在收藏夹中' if had else '收藏成功'
        return {}, '已取消收藏' if had else '该资讯不在收藏夹中'
    if t == 'Collection_List':
        u = need_user(p, '查看收藏')
        items, pg = page([news_item(NEWS[i]) for i in FAVS.get(u['Mobile'], [])], p)
        if not items:
            raise Fail('收藏夹还是空的' if pg['CurPage'] == 1 else '没有更多收藏了', 404)
        return {'List': items, 'Page': pg}, '获取成功'
    if t != 'list':
        raise Fail('未知的请求类型：%s' % t)
    app, cp, date = int(p.get('AppId') or 0), p.get('CpId', ''), norm_date(p.get('Date', ''))
    sel = [n for n in newest(NEWS.values()) if n['AppId'] == app and (not cp or n['CpId'] == cp)
           and (not date or n['Time'].startswith(date))]
    items, pg = page(sel, p)
    r = {'List': [news_item(n) for n in items], 'Page': pg, 'date_day': date or latest_news_day(),
         'ZhiShuList': [[x['Name'], num(v), signed(c)] for x, v, c in index_rows(day_index(''))]}
    if app == 7:
        r['HotList'] = [news_item(n) for n in newest(NEWS.values()) if n['Hot']][:5]
        r['BaseData'] = base_data(day_index(''))
        r['PicList'] = pictures(prefix)
    if not items:
        msg = '%s 暂无资讯' % date if date else ('没有更多资讯了' if pg['CurPage'] > 1 else '暂无资讯')
        raise Fail(msg, 404, r)
    return r, '获取成功'


def h_comments(p, prefix):
    if p.get('t') != 'updatenewsnum':
        raise Fail('未知的请求类型：%s' % p.get('t', ''))
    u, nid = need_user(p, '评价'), p.get('NewsId', '')
    if nid not in NEWS:
        raise Fail('该资讯不存在或已删除', 404)
    vote = int(p.get('GoodOrBad') or 0)
    if vote not in (1, -1):
        raise Fail('评价参数不正确')
    with LOCK:
        votes = VOTES.setdefault(nid, {})
        done = u['Mobile'] in votes
        if not done:
            votes[u['Mobile']] = vote
    good, bad = counts(nid)
    bean = {'NewsGoodNum': good, 'NewsBadNum': bad}
    if done:
        raise Fail('您已经评价过这条资讯了', 409, bean)
    return bean, '感谢您的评价' if vote > 0 else '已记录您的评价'


# ---------------------------------------------------------------- inform.json
def base_data(i):
    return [{'Name': x['Name'], 'Value': num(v), 'OffsetValue': signed(c)} for x, v, c in index_rows(i)]


def h_inform(p, prefix):
    if p.get('all') == '1':
        _, subs, _ = pick(p, 'Prices')
        return {'ProductList': [dict(prod_item(s, caller(p)), data=[[s['ProdName'], a, m] for m, a, _, _ in months(s)])
                                for s in subs]}, '获取成功'
    if p.get('TimeType') == 'mm':
        _, subs, sub = pick(p, 'Prices')
        return {'Tableinfo': ['月份', '均价', '最高', '最低'], 'List': [list(r) for r in months(sub)],
                'ProductList': [prod_item(s, caller(p)) for s in subs]}, '%s月均价' % sub['ProdName']
    date = norm_date(p.get('Date', ''))
    i = day_index(date)
    day = D['PriceDates'][i]
    if 'TimeType' in p:                                     # index list
        rows, group = [], None
        for x, v, c in index_rows(i):
            if x['Group'] != group:
                group = x['Group']
                rows.append([group, '', '', ''])
            rows.append([x['Name'], num(v), signed(c), day[5:]])
        return {'List': rows, 'BaseData': base_data(i)}, '获取成功'
    prod, subs, sub = pick(p, 'Prices')                      # price quotes
    shown = [sub] if p.get('CpId') in SUB else subs
    lst = []
    for s in shown:
        v, c = s['Prices'][i], s['Prices'][i] - s['Prices'][i - 1] if i else 0
        lst.append({'Title': s['ProdName'], 'Price': '%s %s' % (num(v), s['Unit']), 'Description': signed(c),
                    'PriceFlag': '1' if c > 0 else ('-1' if c < 0 else '0')})
    dates = D['PriceDates']
    return {'Title': [{'Name': day}], 'date_day': day, 'pre_day': dates[i - 1] if i else '',
            'next_day': dates[i + 1] if i + 1 < len(dates) else '', 'Notitlelist': lst,
            'ProductList': [prod_item(s, caller(p)) for s in subs]}, '%s %s报价' % (day, prod['ProdName'])


def months(s):
    """[(yyyy/MM, average, high, low)] of a sub-product's daily prices, newest month first."""
    by = {}
    for d, v in zip(D['PriceDates'], s['Prices']):
        by.setdefault(d[:7], []).append(v)
    return [(m, num(round(sum(v) / len(v), 2)), num(max(v)), num(min(v))) for m, v in sorted(by.items(), reverse=True)]


# ---------------------------------------------------------------- charts.json / import.json
PAGE = ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
        '<script src="[jquery.min.js]"></script><script src="%s"></script></head><body style="margin:0">'
        '<div id="chart" style="height:300px;min-width:200px"></div><script>var o=%s;'
        'window.onload=function(){if(window.Highcharts){new Highcharts.%s(o);return;}'
        'var h="<table border=1 cellspacing=0 style=\\"width:100%%\\"><caption>"+o.title.text+"</caption>";'
        'o.series.forEach(function(s){h+="<tr><th colspan=2>"+s.name+"</th></tr>";s.data.forEach(function(q,i){'
        'h+="<tr><td>"+(q instanceof Array?new Date(q[0]).toISOString().slice(0,10):o.xAxis.categories[i])'
        '+"</td><td>"+(q instanceof Array?q[1]:q)+"</td></tr>";});});'
        'document.getElementById("chart").innerHTML=h+"</table>";};</script></body></html>')


def chart_html(title, unit, series, cats=None, kind='line'):
    o = {'chart': {'renderTo': 'chart', 'type': kind}, 'title': {'text': title}, 'credits': {'enabled': False},
         'yAxis': {'title': {'text': unit}}, 'tooltip': {'valueSuffix': ' ' + unit}, 'series': series}
    if cats is None:
        o.update(rangeSelector={'enabled': False}, navigator={'enabled': False}, scrollbar={'enabled': False})
        return PAGE % ('[highstock.js]', json.dumps(o, ensure_ascii=False), 'StockChart')
    o['xAxis'] = {'categories': cats}
    return PAGE % ('[highcharts.js]', json.dumps(o, ensure_ascii=False), 'Chart')


def base_info(title, labels, vals):
    chg = vals[-1] - vals[0]
    return {'Title': title, 'High': num(max(vals)), 'Low': num(min(vals)), 'New': num(vals[-1]),
            'Change': '%s/%s' % (signed(chg), pct(chg, vals[0])), 'Date': labels[0], 'Curdate': labels[-1]}


def h_charts(p, prefix):
    app, zs, u = int(p.get('AppId') or 0), int(p.get('ZSType') or 0), caller(p)
    if app == 6 or zs in (1, 2):                            # production and sales
        _, subs, sub = pick(p, 'Production')
        heads = [x for x in D['ProductionIndices'] if zs not in (1, 2) or x['ZSType'] == zs]
        ix = next((x for x in heads if x['IndexId'] == p.get('IndexId')), heads[0])
        labels, vals = D['ProductionMonths'], sub['Production'][ix['IndexId']]
        title, unit = '%s%s' % (sub['ProdName'], ix['IndexName']), ix['Unit']
        r = {'HeadInfo': [{'Name': x['IndexName'], 'IndexId': x['IndexId'], 'IndexName': x['IndexName']} for x in heads],
             'Html': chart_html(title, unit, [{'name': ix['IndexName'], 'data': vals}], labels)}
    elif app == 5:                                          # profit, by year
        _, subs, sub = pick(p, 'Profit')
        years = sorted({m[:4] for m in D['ProfitMonths']}, reverse=True)
        year = (p.get('Date') or years[0])[:4]
        if year not in years:
            raise Fail('%s年暂无利润数据' % year, 404)
        pairs = [(m, v) for m, v in zip(D['ProfitMonths'], sub['Profit']) if m.startswith(year)]
        labels, vals = [m for m, _ in pairs], [v for _, v in pairs]
        title, unit = '%s %s年利润' % (sub['ProdName'], year), '元/吨'
        r = {'BottomInfo': [{'BottomId': y, 'BottomName': y + '年'} for y in years],
             'Html': chart_html(title, unit, [{'name': '利润', 'data': vals}], labels, 'column')}
    elif app == 3:                                          # price trend
        _, subs, sub = pick(p, 'Prices')
        rng = next((x for x in D['TrendRanges'] if x[0] == p.get('TimeType')), D['TrendRanges'][0])
        labels, vals = D['PriceDates'][-rng[2]:], sub['Prices'][-rng[2]:]
        title, unit = '%s价格走势(%s)' % (sub['ProdName'], rng[1]), sub['Unit']
        r = {'BottomInfo': [{'BottomId': x[0], 'BottomName': x[1]} for x in D['TrendRanges']],
             'Html': chart_html(title, unit, [{'name': sub['ProdName'], 'data': [[ts(d), v] for d, v in zip(labels, vals)]}])}
    else:
        raise Fail('不支持的栏目：%s' % p.get('AppId', ''))
    r.update(BaseInfo=base_info(title, labels, vals), ProductList=[prod_item(s, u) for s in subs],
             List=[{'Date': d, 'Pricelist': num(v)} for d, v in zip(labels, vals)])
    return r, '获取成功'


def h_import(p, prefix):
    if p.get('MFt') == 'detail':
        a = ART.get(p.get('NewsId', ''))
        if not a:
            raise Fail('该文章不存在或已删除', 404)
        return {'Detail': {'NewsId': a['Id'], 'Title': a['Title'], 'Time': a['Time'], 'Auth': a['Auth'],
                           'Content': a['Content']}}, '获取成功'
    prod, subs, sub = pick(p, 'Trade')
    arts = newest([dict(a, NewsId=a['Id']) for a in ART.values() if a['CpId'] == prod['ProdId']])
    plist = [prod_item(s, caller(p)) for s in subs]
    if arts:
        plist.append({'ProdId': 'MF', 'ProdName': '进口成本测算', 'ProdType': prod['Cat'], 'RssFlag': 0})
    r = {'ProductList': plist}
    if p.get('t') == 'graph':
        ms = [x['Month'] for x in sub['Trade']]
        r['Html'] = chart_html('%s进出口数量' % sub['ProdName'], '吨', [
            {'name': '进口', 'data': [sum(x[1] for x in m['Import']) for m in sub['Trade']]},
            {'name': '出口', 'data': [sum(x[1] for x in m['Export']) for m in sub['Trade']]}], ms, 'column')
        return r, '获取成功'
    if p.get('t', 'data') != 'data':
        raise Fail('未知的请求类型：%s' % p.get('t'))
    if p.get('ProdId') == 'MF' and arts:
        r['MFList'] = [{'List_ID': a['Id'], 'List_Title': a['Title'], 'Time': a['Time'][:10], 'RssFlag': 0} for a in arts]
        return r, '获取成功'
    want = norm_date(p.get('Date', ''), True)
    m = next((x for x in sub['Trade'] if x['Month'] == want), None) if want else sub['Trade'][-1]
    if m is None:
        raise Fail('%s暂无进出口数据' % want, 404, r)
    for k, col in (('import', '来源地'), ('export', '目的地')):
        rows = m[k.capitalize()]
        r['Tableinfo_' + k] = [col, '数量(吨)', '金额(万美元)']
        r['Datalist_' + k] = [[a, num(b), num(c)] for a, b, c in rows]
        r['Date_' + k] = m['Month']
        r['DataTotalQuantity_' + k] = num(sum(x[1] for x in rows))
        r['DataTotalPrice_' + k] = num(sum(x[2] for x in rows))
    return r, '%s %s进出口数据' % (m['Month'], sub['ProdName'])


# ---------------------------------------------------------------- notices and versions
def since_last(p, kind):
    """News published after this client's last ask of this kind; a new client counts today's news."""
    key = (kind, p.get('Imsi', ''))
    with LOCK:
        mark = MARKS.get(key, latest_news_day())
        fresh = [n for n in newest(NEWS.values()) if n['Time'] > mark]
        MARKS[key] = max([mark] + [n['Time'] for n in fresh])
    return fresh


def h_notice(p, prefix):
    fresh = since_last(p, 'notice')
    return {'Newsnum': len(fresh), 'Newscontent': [news_item(n) for n in fresh]}, \
        '有%d条新资讯' % len(fresh) if fresh else '暂无新资讯'


def h_update(p, prefix):
    fresh = since_last(p, 'update')
    apps = sorted({n['AppId'] for n in D['News']})
    r = {'List': [{'AppId': str(a), 'AppLabel': D['Apps'].get(str(a), ''), 'RssFlag': 0,
                   'AppUpdatenum': sum(1 for n in fresh if n['AppId'] == a)} for a in apps]}
    if newer(p.get('SoftVersion')):
        r['NewSoftVersion'] = soft(prefix)
    return r, '获取成功'


def h_version(p, prefix):
    if newer(p.get('SoftVersion')):
        return {'NewSoftVersion': soft(prefix)}, '发现新版本 %s' % D['Software']['NewSoftVersionName']
    return {}, '当前已是最新版本'


HANDLERS = {'login.json': h_login, 'news.json': h_news, 'comments.json': h_comments, 'inform.json': h_inform,
            'charts.json': h_charts, 'import.json': h_import, 'adupdatenews.json': h_notice,
            'update.json': h_update, 'version.json': h_version}
TYPES = {'.png': 'image/png', '.apk': 'application/vnd.android.package-archive'}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def do_GET(self, form=None):
        path, _, query = self.path.partition('?')
        prefix, _, name = path.rpartition('/')
        p = {}
        for part in query.split('&'):
            if part:
                k, _, v = part.partition('=')
                p[unquote_plus(k)] = unquote_plus(v)
        p.update(form or {})
        files = {x['File'] for x in D['Pictures']} | {D['Software']['File']}
        if name in files:
            with open(os.path.join(HERE, 'files', name), 'rb') as f:
                return self.send(200, f.read(), TYPES.get(os.path.splitext(name)[1], 'application/octet-stream'))
        h = HANDLERS.get(name)
        if not h:
            return self.send(404, ('no such file: %s' % name).encode(), 'text/plain; charset=utf-8')
        try:
            bean, desc = h(p, prefix + '/')
            env = {'IsSuccess': True, 'StatusCode': 200, 'Description': desc}
        except Fail as e:
            bean, env = e.bean, {'IsSuccess': False, 'StatusCode': e.code, 'Description': e.desc}
        except (ValueError, KeyError, IndexError, StopIteration) as e:
            bean, env = None, {'IsSuccess': False, 'StatusCode': 400, 'Description': '请求参数有误'}
            sys.stderr.write('bad request %s: %r\n' % (self.path, e))
        env['ReturnValue'] = '' if bean is None else json.dumps(bean, ensure_ascii=False)
        self.send(200, json.dumps(env, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    do_HEAD = do_GET

    def do_POST(self):
        head = b'Content-Type: ' + self.headers.get('Content-Type', '').encode() + b'\r\n\r\n'
        msg = BytesParser(policy=HTTP).parsebytes(head + self.rfile.read(int(self.headers.get('Content-Length', 0))))
        self.do_GET({x.get_param('name', header='content-disposition'): x.get_content() for x in msg.iter_parts()})

    def log_message(self, fmt, *args):
        if os.environ.get('STUB_LOG'):
            sys.stderr.write('stub: %s\n' % (fmt % args))


def main():
    ap = argparse.ArgumentParser(description='Stand-in for the app server (tests and demo).')
    ap.add_argument('--port', type=int, default=8080)
    ap.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    a = ap.parse_args()
    load(a.data)
    srv = ThreadingHTTPServer(('127.0.0.1', a.port), Handler)
    srv.daemon_threads = True
    PORT[0] = srv.server_address[1]
    print('PORT %d' % PORT[0], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
