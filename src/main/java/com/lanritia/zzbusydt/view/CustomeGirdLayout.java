/*
 * A view group that lays its children out as a two-column, four-row grid of channels and lets the
 * user reorder them by dragging. The channel order is kept in the p_channel shared preferences as
 * "name,flag|" entries, and initData loads the names flagged 1 into mDisplayed. While
 * MainActivity.isFlipping is set, pressing a child's image starts a drag: a bitmap of the child
 * floats in its own window and follows the moves passed on by onTouchEvent. On release, onDrop
 * swaps the two names in mDisplayed, saves the new order and broadcasts a change. Each child's tag
 * must equal its channel name.
 */
package com.lanritia.zzbusydt.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.activity.MainActivity;

import java.util.ArrayList;

public class CustomeGirdLayout extends ViewGroup{
	private Context context;
	private View dragView;
	private int beginX,beginY;
	/**
	 * The saved channel list, for example "A,1|B,1|"; it is read only in initData.
	 */
	private String mStrChannel = "";
	private String dragStrChannel ="";
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;
	private ImageView dragImageView;
	/**
	 * Difference between raw screen and layout coordinates at the press, used to turn layout
	 * positions into window positions.
	 */
	private int dragOffsetX;
	private int dragOffsetY;
	/**
	 * Touch point relative to the dragged child's top-left corner, so the floating image keeps the
	 * same grip.
	 */
	private int dragPointX;
	private int dragPointY;
	/**
	 * Names shown, in order; onDrop reorders this list and writes it back.
	 */
	private ArrayList<String> mDisplayed = new ArrayList<String>();
	
	public CustomeGirdLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		this.context = context;
			initData();
	}
	
	public CustomeGirdLayout(Context context) {
		
		super(context);
		this.context = context;
		initData();

	}

	public CustomeGirdLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
		initData();
		

					}
	
	private void initData(){
		

		SharedPreferences p_channel = context.getSharedPreferences("p_channel", Context.MODE_PRIVATE);
		mStrChannel = p_channel.getString("p_channel_name", "");
		// An empty saved value seeds the list from channel_init with every name flagged 1 and
		// saves it. For example, {A,B} gives "A,1|B,1|".
		if(mStrChannel==""){
			String[] channel_init = getResources().getStringArray(R.array.channel_init);
			for(int i=0;i<channel_init.length;i++){
				String temp = channel_init[i] + "," +	"1" + "|";
				mStrChannel += temp;
			}
			p_channel.edit().putString("p_channel_name", mStrChannel).commit();
		}
		
		// split takes a regex, so | is escaped, and the empty piece after the final | is dropped.
		// Each entry needs a comma, or temp_arr[1] throws. Names whose flag is not 1 are skipped,
		// so "A,1|B,0|" gives [A].
		String[] arrChannel = mStrChannel.split("\\|");
		for(int i=0;i<arrChannel.length;i++){
			String[] temp_arr = arrChannel[i].split(",");
			if(temp_arr!=null && temp_arr[1]!=null &&	temp_arr[1].equalsIgnoreCase("1")){
				mDisplayed.add(temp_arr[0]);	
			}
		}
	}
	
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (MainActivity.isFlipping) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beginX = (int) e.getX();
				beginY = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// 如果是在channel_iamge范围内 则开始拖动
					View image = child.findViewById(R.id.channel_item_img);
					// getDrawingRect gives the image's bounds in its own coordinates.
					// offsetDescendantRectToMyCoords shifts them into this layout's coordinates,
					// the same space as e.getX and e.getY.
					Rect imageRect = new Rect();
					image.getDrawingRect(imageRect);
					offsetDescendantRectToMyCoords(image, imageRect);
					if (imageRect.contains(beginX, beginY)) {
						dragView = child;
						dragStrChannel = child.getTag().toString();
						dragPointX = beginX - dragView.getLeft();
						dragPointY = beginY - dragView.getTop();
						dragOffsetX = (int) e.getRawX() - beginX;
						dragOffsetY = (int) e.getRawY() - beginY;
						// The child's drawing cache supplies the snapshot that becomes the
						// floating image's bitmap.
						dragView.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(dragView
								.getDrawingCache());
						startDrag(bm, beginX, beginY);
						// Returning true intercepts the gesture, so the following move and up
						// events reach onTouchEvent instead of the child.
						return true;
					}
				}
				if (dragView == null) {
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent(e);
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed only while a floating image exists. UP removes the image before
		// onDrop swaps channels, while CANCEL removes it without any swap.
		if (dragImageView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getX(), moveY = (int) event.getY();
				onDrag(moveX, moveY);
				break;
			case MotionEvent.ACTION_UP:
				int upX = (int) event.getX(), upY = (int) event.getY();
				stopDrag();
				onDrop(upX, upY);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child gets half the width and a quarter of the height, matching two columns and
		// four rows.
		int width = MeasureSpec.getSize(widthMeasureSpec) / 2;
		int height = MeasureSpec.getSize(heightMeasureSpec) / 4;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(width, height);
		}
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offsetLeft = 0;
		int offsetTop = 0;
		int autoOffsetTop = 0;
		int mColumnCount = 0;
		int count = getChildCount();
		int channelPadding = 60;
		int width = getWidth() - channelPadding;
		int height = getHeight();
		// When the height is above 600 px, the child size is computed from the available space
		// instead of using the measured size.
		boolean isScreen2 = (getHeight() > 600);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childHeight, childWidth;
			if (isScreen2) {
				childWidth = width / 2 - width / 12;
				childHeight = height / 4 - 25;
			} else {
				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight();
			}
			// The space left after four rows is split above and below to center the grid. For
			// example, width 720 gives a usable 660, a left margin of 55 and childWidth 275;
			// height 1000 gives childHeight 225, 100 spare and a top offset of 50.
			int channelTop = Math.abs(b - t) - (childHeight) * 4;
			autoOffsetTop = channelTop / 2;
			child.layout(offsetLeft + width / 12, offsetTop + autoOffsetTop,
					offsetLeft + width / 12 + childWidth, offsetTop
							+ autoOffsetTop + childHeight);
			// After the second child in a row, the next child starts a new row one child height
			// lower at the left margin.
			if (mColumnCount >= 1) {
				mColumnCount = 0;
				offsetLeft = 0;
				offsetTop += childHeight;
			} else {
				mColumnCount++;
				offsetLeft += childWidth;
			}
		}
		
	 
	}
	
	public  void onDrag(int x, int y) {
		if (dragImageView != null) {
			layoutParams.alpha = 0.8f;
			// The modulo keeps the position within the layout. Subtracting the grip and adding the
			// screen offset keeps the image's left edge where the child's edge would sit under the
			// finger: a press at x 100 on a child at left 55 gives dragPointX 45, so x becomes 55
			// + dragOffsetX.
			layoutParams.x = (x % getWidth()) - dragPointX + dragOffsetX;
			layoutParams.y = (y % getHeight()) - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, layoutParams);
		}
	}
	
	public  void onDrop(int x, int y) {

		String mStrToChannel = "";
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			
			// 找到松手位置所在的频道
			if (x >= child.getLeft()
					&& x <= child.getRight()
					&& y >= child.getTop()
					&& y <= child.getBottom()) {
				mStrToChannel = child.getTag().toString();
				break;
			}
		}
		
		
		// Both names must be found in mDisplayed. A drop outside every child leaves the target
		// name empty, which normally matches no entry, so nothing changes.
		int indexFromDrag = -1;
		int indexToChannel = -1;

		for(int i=0;i<mDisplayed.size();i++){
			if(mDisplayed.get(i).equals(mStrToChannel)){
				indexToChannel = i;
			}
			if(mDisplayed.get(i).equals(dragStrChannel)){
				indexFromDrag = i;
			}	
		}
		
		
		
		if(indexToChannel<0 || indexFromDrag<0){
			return;
		}
		// Swaps the two entries, so dragging C onto A turns [A,B,C] into [C,B,A]. Dropping a
		// channel on itself changes nothing but still saves and broadcasts.
		mDisplayed.set(indexToChannel, dragStrChannel);
		mDisplayed.set(indexFromDrag,mStrToChannel);
		String strTemp = "";
		
		// The saved string holds only the names in mDisplayed, each flagged 1.
		for(int i=0;i<mDisplayed.size();i++){
			strTemp += mDisplayed.get(i) + ",1|" ;
		}
		
		SharedPreferences p_channel = context.getSharedPreferences("p_channel", Context.MODE_PRIVATE);
		p_channel.edit().putString("p_channel_name", strTemp).commit();
		Intent intent = new Intent();
		// Children are not reordered here; the broadcast is how listeners learn that the saved
		// order changed.
		intent.setAction("android.intent.action.DATASETCHANGED_RECEIVER");
		context.sendBroadcast(intent);
		dragStrChannel = "";


	}
	
	 public void startDrag(Bitmap bm, int x, int y) {
		// Removing any earlier floating image first keeps at most one in the window manager.
		stopDrag();
		layoutParams = new WindowManager.LayoutParams();
		// TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, and
		// NOT_TOUCHABLE keeps the floating window from taking touches.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.x = x - dragPointX + dragOffsetX;
		layoutParams.y = y - dragPointY + dragOffsetY;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;

		ImageView imageView =  new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(imageView, layoutParams);
		dragImageView = imageView;
	}
	
	public void stopDrag() {
		// Nulling dragImageView returns onTouchEvent to default handling. windowManager is set in
		// startDrag, so it is non-null whenever the image is.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
		
	}
}
