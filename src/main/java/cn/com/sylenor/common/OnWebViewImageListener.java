/*
 * Callback interface with one method that receives the URL of the clicked image.
 */
package cn.com.sylenor.common;

public interface OnWebViewImageListener {
    /**
     * 点击WebView的图片后触发. 
     * @param imageUrl 点击后图片的Url
     */
    public void onImageClick(String imageUrl);
}
