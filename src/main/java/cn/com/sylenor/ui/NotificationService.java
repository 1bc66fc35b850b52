/*
 * Polls the application object for notices and shows them one at a time as status-bar
 * notifications. Both timers only post messages to mNsHandler, so the fetch and the display both
 * run on the handler's thread. Message 1 comes every 20 seconds, first after 20, and calls
 * RequestNotice, which replaces the pending list mNews. Message 2 comes every 5 seconds, first
 * after 5, and takes the head of that list, clears earlier notifications and shows it. The handler
 * is also handed to the application object through setServiceHandler.
 */
package cn.com.sylenor.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.com.sylenor.AppContext;
import cn.com.sylenor.R;
import cn.com.sylenor.bean.NewsItem;
import cn.com.sylenor.bean.NoticeResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service
{
	private AppContext mApi;
	private NotificationManager mNotificationManager;
	private int mNotifyId = 0;
	private Timer mRefreshTimer;
	private Timer mDisplayTimer;
	/**
	 * Pending notices are shown and removed from the front; a new fetch replaces the whole list,
	 * so items not yet shown are dropped.
	 */
	private List<NewsItem> mNews;

	private Handler mNsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				RequestNotice();
				break;
			case 2:

				try
				{
					if (mNews != null && mNews.size() > 0)
					{
						NewsItem item = mNews.get(0);
						// Clearing before notify keeps at most one notice from this service in the
						// status bar; with three items, each stays about 5 seconds before the next
						// replaces it.
						mNotificationManager.cancelAll();
						displayNotificationMessage(item);
						mNews.remove(0);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{

		mApi = (AppContext) getApplication();
		mApi.setServiceHandler(mNsHandler);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mRefreshTimer = new Timer();
		mRefreshTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				mNsHandler.obtainMessage(1).sendToTarget();
			}
		}, 20000, 20 * 1000);

		mDisplayTimer = new Timer();
		mDisplayTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				mNsHandler.obtainMessage(2).sendToTarget();
			}
		}, 5000, 5 * 1000);

	}

	@Override
	public void onDestroy()
	{
		if (mRefreshTimer != null)
		{
			// Cancelling both timers stops new messages after the service is gone; purge drops the
			// cancelled tasks.
			mRefreshTimer.cancel();
			mRefreshTimer.purge();
		}
		if (mDisplayTimer != null)
		{
			mDisplayTimer.cancel();
			mDisplayTimer.purge();
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void displayNotificationMessage(NewsItem newsItem)
	{
		// The news id is both the notification id and the PendingIntent request code, so each news
		// item gets its own PendingIntent, and FLAG_UPDATE_CURRENT only refreshes the extras when
		// the same id comes again.
		this.mNotifyId = newsItem.getNewsId();
		String message = newsItem.Title;
		// add notification to status bar
		Notification notification = new Notification(R.drawable.ic_icon, message, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击的时候自动取消
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent notificationIntent = new Intent(this, NewsDetailEx.class);
		notificationIntent.putExtra("news_id", newsItem.NewsId);
		notificationIntent.putExtra("app_id", newsItem.AppId);

		PendingIntent mIntent = PendingIntent.getActivity(this, this.mNotifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// update notification child components
		notification.setLatestEventInfo(this, getString(R.string.app_name), message, mIntent);
		mNotificationManager.notify(mNotifyId, notification);
	}

	private void RequestNotice()
	{
		try
		{
			// Login info is restored first when the application reports no login, before notices
			// are requested.
			if (!mApi.isLogin())
			{
				mApi.initLoginInfo();
			}

			final Message msg = new Message();

			NoticeResult data = mApi.MessageNotice();

			if (data != null)
			{
				if (data.IsSuccess)
				{
					if (data.Newsnum > 0)
					{
						// Sending message 2 at once shows the first new item without waiting for
						// the next 5-second tick.
						msg.what = 2;
						msg.obj = data;
						this.mNews = data.Newscontent;
						mNsHandler.sendMessage(msg);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
