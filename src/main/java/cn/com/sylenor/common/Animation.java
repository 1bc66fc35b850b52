/*
 * Holds an AnimationSet and a method that builds two alpha animations: a fade-out from 1 to 0
 * starting after 2000 ms, and a fade-in from 0 to 1 starting after 300 ms, each lasting 3000 ms.
 */
package cn.com.sylenor.common;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

public class Animation {
	AnimationSet animationSet = new AnimationSet(true);

	public void AlphaAnimation() {

		// 渐变透明度动画效果 这是透明度变化从1到0的效果
		android.view.animation.Animation fadeOut = new AlphaAnimation(
				1, 0);
		// 渐变透明度动画效果 这是透明度变化从0到1的效果
		android.view.animation.Animation fadeIn = new AlphaAnimation(
				0, 1);

		fadeOut.setStartOffset(2000);
		// 设置动画持续时间
		fadeOut.setDuration(3000);
		fadeIn.setStartOffset(300);
		// 设置动画持续时间
		fadeIn.setDuration(3000);

	}

}
