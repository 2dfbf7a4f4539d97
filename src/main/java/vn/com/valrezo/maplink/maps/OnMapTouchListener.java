/*
 * Merges MapTouchHandler's scale, double-tap and pan responders into one listener type,
 * redeclaring their callbacks plus a fling callback reporting velocities.
 */
package vn.com.valrezo.maplink.maps;

interface OnMapTouchListener extends
        MapTouchHandler.ScaleResponder,
        MapTouchHandler.DoubleTapResponder,
        MapTouchHandler.PanResponder {

    public boolean  onScale(float x, float y, float scale, float last_scale);

    public boolean onDoubleTap(float x, float y);

    public boolean onPan(float start_x, float start_y, float end_x, float end_y);

    public boolean onFling(float start_x, float start_y, float velocityX, float velocityY);


}
