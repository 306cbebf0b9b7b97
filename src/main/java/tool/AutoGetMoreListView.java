/*
 * Extends ListView with a pull-to-refresh header and an auto-load footer, both driven by touch and
 * scroll events. While the list sits at its top, dispatchTouchEvent resizes the header. On
 * release, onTouchEvent decides whether to start a refresh, and the handler then animates the
 * header toward 0 or mHeaderHeight by halving the remaining distance with each message. Each load
 * starts through a listener and stays locked by mIsRefreshing or mIsRefreshingMore until the
 * caller calls refreshFinished or getMoreFinished. The footer starts hidden, and its visibility is
 * checked 100 ms after scrolling stops or after the header changes height.
 */
package tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvalix.shapp.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List view with an optional pull-down refresh header (built as soon as needRefresh is true)
 * and a footer that loads more when it scrolls into view. All header and footer
 * state changes go through mHandler so they run on the thread that created the view.
 */
public class AutoGetMoreListView extends ListView implements
		AbsListView.OnScrollListener  
{
	/**
	 * Full header height in dp; initHeader turns it into pixels for mHeaderHeight, e.g. 124 px at
	 * density 2.
	 */
	private static final int HEADER_HEIGHT_DP = 62;
	/**
	 * Shared by every instance and created once, on the first successful refresh.
	 */
	static SimpleDateFormat sdf_update;
	/**
	 * REFRESH and NORMAL are header animations that end at mHeaderHeight and at 0; the other codes
	 * are one-shot commands handled in mHandler.
	 */
	private final static int REFRESH = 0;
	private final static int NORMAL = 1;
	private final static int REFRESH_FINISH = 2;
	
	private final static int GETMORE_FINISH = 3;
	private final static int GETMORE_SHOW = 4;
	private final static int GETMORE_UPDATE = 5;
	
	private OnRefreshListener mListener;
	private OnGetMoreListener mMoreListener;
	private boolean mIsRefreshing = false;
	/**
	 * Set while a get-more load runs, so startGetMore ignores further triggers until
	 * _getMoreFinished clears it.
	 */
	private boolean mIsRefreshingMore;
	/**
	 * Y position the current pull is measured from; it is reset mid-drag when the list reaches its
	 * top after being scrolled.
	 */
	private float mDragStartY;
	private float mHistoricalY;
	/**
	 * True once the header has been pulled past mHeaderHeight; ACTION_UP reads it to decide
	 * whether to refresh.
	 */
	private boolean mArrowUp;
	private int mHeaderHeight;
	/**
	 * Header container height at ACTION_DOWN, added to half the drag so that a new pull continues
	 * from the header's current size.
	 */
	private int mInitialHeight;
	/**
	 * Ensures a move is turned into ACTION_DOWN at most once per gesture.
	 */
	private boolean mDownSent;
	private View mHeaderView;
	public View mHeaderContainer;
	private View mFooterView;
	private View mFooterContainer;
	/**
	 * Top of the first child as of the last ACTION_MOVE seen by onTouchEvent; a negative value
	 * means the list was scrolled part-way into a row.
	 */
	private int mHistoricalTop;

	private ImageView mHeaderArrow;
	private TextView mHeaderText;
	private TextView mHeaderUpdate;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	protected TextView mFooterText;
	
	/**
	 * Extra header added by setMyView, kept so a later call can remove it.
	 */
	private View myView;
	private boolean needRefresh = false;
	/**
	 * Turning this on after construction builds the refresh header that the constructor left out.
	 */
	public void setNeedRefresh(boolean needRefresh){
		this.needRefresh = needRefresh;
		// Turning the flag off keeps the header in the list, but setHeaderHeight and the touch
		// code then leave it untouched.
		if (needRefresh && mHeaderContainer == null)
		{
			initHeader();
		}
	}
	
	/**
	 * Only this constructor sets needRefresh before initialize, so the other constructors build no
	 * header until setNeedRefresh(true) is called.
	 */
	public AutoGetMoreListView(Context context, boolean needRefresh) 
	{
		super(context);
		this.needRefresh = needRefresh;
		initialize();
	}

	public AutoGetMoreListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize();
	}
		
	public AutoGetMoreListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize();
	}
	
	public AutoGetMoreListView(Context context)
	{
		super(context);
		initialize();
	}

	public void setOnRefreshListener(OnRefreshListener listener) 
	{
		mListener = listener;
	}
	
	public void setOnGetMoreListener(OnGetMoreListener listener) 
	{
		mMoreListener = listener;
	}
	
	public void startRefresh()
	{
		if(needRefresh == false){
			return ;
		}
		if (mIsRefreshing)
		{
			return;
		}
		
		// A refresh started from code or by a click while the header is collapsed first opens the
		// header to full height.
		if (mHeaderView.getVisibility() != View.VISIBLE)
		{
			setHeaderHeight(mHeaderHeight);
			invalidateViews();
		}
		
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("加载中…");
		
		mIsRefreshing = true;
		
		// The listener must call refreshFinished when done, because until then mIsRefreshing
		// blocks new refreshes; with no listener, the refresh ends at once.
		if (mListener != null)
		{
			mListener.onRefresh();
		}
		else
		{
			refreshFinished();
		}
	}

	public void refreshFinished()
	{
		refreshFinished(true);
	}
	
	public void refreshFinished(boolean success)
	{
		// Posted with a 100 ms delay; arg1 carries success as 1 or 0.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(REFRESH_FINISH, success? 1:0, 0), 100);
	}
	
	protected void _refreshFinished(boolean success)
	{
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mIsRefreshing = false;
		
		if (success)
		{
			if (sdf_update == null)
			{
				sdf_update = new SimpleDateFormat(getResources()
						.getText(mHeaderHeight, "最后更新:yyyy年MM月d日 HH:mm").toString());
			}
			setLastUpdated(sdf_update.format(new Date()));
		}
		
		// Collapses the header from full height to 0 through the NORMAL animation, then
		// setSelection(1) moves to the row after the first header.
		mHandler.sendMessage(mHandler.obtainMessage(NORMAL, mHeaderHeight, 0));
		
		setSelection(1);
		invalidateViews();
	}
	
	public void startGetMore()
	{
		// Does nothing while a load runs or while the footer is hidden, which it stays until
		// setHideGetMore(false) is called.
		if (mIsRefreshingMore || mFooterView.getVisibility() != View.VISIBLE)
		{
			return;
		}
		
		mFooterProgress.setVisibility(View.VISIBLE);  
		mFooterText.setText("加载中…");
		
		mIsRefreshingMore = true;
		
		// The listener must call getMoreFinished when done, or mIsRefreshingMore stays set.
		if (mMoreListener != null)
		{
			mMoreListener.onGetMore();
		}
		else
		{
			getMoreFinished();
		}
	}
	
	public void getMoreFinished()
	{
		mHandler.sendMessage(mHandler.obtainMessage(GETMORE_FINISH));
	}
	
	protected void _getMoreFinished()
	{
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterText.setText("加载更多…");
		
		mIsRefreshingMore = false;
		
		invalidateViews();
	}
	
	public void setHideGetMore(boolean hide)
	{
		// arg1 is 0 to hide the footer and 1 to show it.
		mHandler.sendMessage(mHandler.obtainMessage(GETMORE_SHOW, hide? 0:1, 0));
	}
	
	protected void _setHideGetMore(boolean hide)
	{
		if (hide)
		{
			mFooterView.setVisibility(View.GONE);
		}
		else
		{
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
	            case MotionEvent.ACTION_DOWN:
	            {
	                // A new touch stops any header animation still running, so the header stays
	                // where the finger caught it.
	                mHandler.removeMessages(REFRESH);
	                mHandler.removeMessages(NORMAL);  
	                mDragStartY = mHistoricalY = event.getY();

	                if(needRefresh) {
		                if (mHeaderContainer.getLayoutParams() != null)
		                {
		                	mInitialHeight = mHeaderContainer.getLayoutParams().height;  
		                }
	                }
	                
	                break;
	            }
	            case MotionEvent.ACTION_UP:
	            {
	                if (!mIsRefreshing)
	                {
	                    // Released past full height: start the refresh and animate the header from
	                    // its pulled height back to mHeaderHeight, e.g. a 300 px drag from height
	                    // 0 sends 150.
	                    if (mArrowUp)
	                    {
	                        startRefresh();
	                        mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (event.getY() - mDragStartY)/2 + mInitialHeight, 0));
	                    }
	                    else if (getChildAt(0) != null && getChildAt(0).getTop() == 0)
	                    {
	                        // Released short of full height with the list at its top: collapse the
	                        // header to 0.
	                        mHandler.sendMessage(mHandler.obtainMessage(NORMAL, (int) (event.getY() - mDragStartY)/2 + mInitialHeight, 0));
	                    }
	                }
	                else
	                {
	                	// Already refreshing: settle the header back to full height.
	                	mHandler.sendMessage(mHandler.obtainMessage(REFRESH, (int) (event.getY() - mDragStartY)/2 + mInitialHeight, 0));
	                }
	                mDownSent = false;
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	            {
	            	if (getChildAt(0) != null)
	            	{
	            		mHistoricalTop = getChildAt(0).getTop();
	            	}
	            	break;
	            }
		}

		try
		{
			// Exceptions from ListView's own touch handling are swallowed and reported as
			// unhandled.
			return super.onTouchEvent(event);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Only moves made while the first item is visible can resize the header, and every event
		// still reaches ListView afterwards, possibly with a changed action.
		if (event.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0)
		{
			float offset = event.getY() - mHistoricalY;	
			// Half the drag plus the starting height, e.g. start 100, now 300 and initial 0 give
			// 100; values below 0 are clamped to 0.
			int pulledHeight = (int) (event.getY() - mDragStartY)/2 + mInitialHeight;
			
			if (pulledHeight < 0)
			{
				pulledHeight = 0;
			}
            
            // A move of more than 10 px down sets the header to half the drag, a smaller or upward
            // one to that plus its height at ACTION_DOWN; exactly 10 px only updates mHistoricalY.
            if (offset > 10)
            {
                if (getChildAt(0) != null
                		&& getChildAt(0).getTop() == 0)
                {
                	// The list has just scrolled up to its top, so the pull is measured from this
                	// point rather than from ACTION_DOWN.
                	if (mHistoricalTop < 0)
		    		{
	                	mDragStartY = event.getY();
		            	mHistoricalTop = 0;
		    		}

	            	setHeaderHeight((int)(event.getY() - mDragStartY)/2);
		            // Cancelling the event stops ListView from scrolling the content while the
		            // header grows.
		            event.setAction(MotionEvent.ACTION_CANCEL);  
	                mDownSent = false;
                }
            }
            else if (offset < 10)
            {
            	if (getChildAt(0) != null
                		&& getChildAt(0).getTop() == 0)
                {
	            	setHeaderHeight(pulledHeight);
	                // A second child at the top means the header is at most 1 px tall, so the
	                // event is replayed as ACTION_DOWN and ListView starts a normal scroll from
	                // here.
	                if (getChildAt(1) != null && getChildAt(1).getTop() <= 1)
	                {
	                	if (mDownSent == false)
	                	{
			                event.setAction(MotionEvent.ACTION_DOWN);	
			                mDownSent = true;
	                	}
	                }
                }
            }
            mHistoricalY = event.getY();
    	}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Only an idle list is checked, and any pending check is dropped first, so a burst of
		// stops gives one check 100 ms later.
		if (scrollState != SCROLL_STATE_IDLE)
		{
			return ;
		}
		
		mHandler.removeMessages(GETMORE_UPDATE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(GETMORE_UPDATE), 100);
	}
	
	protected void processGetMore()
	{
		if (getAdapter() == null)
		{
			return ;
		}
		
		// The footer counts only while it is the last laid-out child.
		View view = getChildAt(getChildCount() - 1);
		if (view == null)
		{
			return;
		}
		
		if (view.equals(mFooterContainer))
		{
			int top = view.getTop();
			int bottom = getBottom();
			
			// Loads once top plus a quarter of the footer height reaches getBottom(), e.g. height
			// 80 and top 700 give 720, which is at most a bottom of 800.
			if (top + view.getHeight()/4 <= bottom)
			{
				startGetMore();
			}
		}
	}
	
	private void initialize()
	{
		if (needRefresh) 
		{
			initHeader();
		}
		
		initFooter();
		// The list listens to its own scroll events; a later setOnScrollListener call replaces
		// this listener and stops the idle check.
		this.setOnScrollListener(this);
	}
	
	public void setMyView(View myView)
	{
		// Replaces any view set earlier, and the new one goes after the headers already added, so
		// a refresh header built in the constructor stays at position 0.
		if (this.myView != null)
		{
			this.removeHeaderView(this.myView);
		}
		
		this.addHeaderView(myView);
		this.myView = myView;
	}
	
	private void initHeader()
	{
		LayoutInflater inflater = 
				(LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		mHeaderContainer = inflater.inflate(R.layout.refreshable_list_header, null);
		mHeaderView = mHeaderContainer.findViewById(R.id.refreshable_list_header);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.refreshable_list_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.refreshable_list_progress);
		mHeaderText = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_text);
		mHeaderText.setText("下拉更新…");
		mHeaderUpdate = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_update);
		this.addHeaderView(mHeaderContainer);
		
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getContext().getResources().getDisplayMetrics().density);
		// The header starts collapsed and hidden.
		setHeaderHeight(0);
	}
	
	private void initFooter()
	{
		LayoutInflater inflater = 
				(LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		mFooterContainer = inflater.inflate(R.layout.refreshable_list_footer, null);
		mFooterView = mFooterContainer.findViewById(R.id.refreshable_list_footer);
		mFooterProgress = (ProgressBar) mFooterContainer.findViewById(R.id.refreshable_list_progress);
		mFooterText = (TextView) mFooterContainer.findViewById(R.id.refreshable_list_text);
		mFooterText.setText("加载更多…");
		this.addFooterView(mFooterContainer);
		
		// The footer starts hidden, so no get-more load fires until setHideGetMore(false) is
		// called.
		_setHideGetMore(true);
	}
	
	private void setHeaderHeight(int height){
		if(needRefresh) {
			// A height of 0 or 1 hides the content view instead of drawing a sliver.
			if (height <= 1)
			{
				mHeaderView.setVisibility(View.GONE);
			}
			else
			{
				mHeaderView.setVisibility(View.VISIBLE);
			}
			
			AbsListView.LayoutParams param = (LayoutParams) mHeaderContainer.getLayoutParams();
			if (param == null)
			{
				param = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			param.height = height;
			mHeaderContainer.setLayoutParams(param);
			
			LinearLayout.LayoutParams headerParam = 
					(android.widget.LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
			if (headerParam == null)
			{
				headerParam = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// A negative top margin slides the content up out of view, e.g. mHeaderHeight 124 and
			// height 62 give -62, which shows the lower half.
			headerParam.topMargin = -mHeaderHeight + height;
			mHeaderView.setLayoutParams(headerParam);
			
			if(!mIsRefreshing)
			{
				// Flips the arrow and the prompt only when the height crosses mHeaderHeight, so
				// mArrowUp changes once per crossing; this is skipped during a refresh.
				if (height > mHeaderHeight && !mArrowUp) 
				{
					mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
					mHeaderText.setText("松开即可更新…");
					rotateArrow();
					mArrowUp = true;
				}
				else if (height < mHeaderHeight && mArrowUp)
				{
					mHeaderArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
					mHeaderText.setText("下拉更新…");
					rotateArrow();
					mArrowUp = false;
				}
			}
			
			// Resizing the header also moves the footer, so a visibility check is rescheduled.
			mHandler.removeMessages(GETMORE_UPDATE);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(GETMORE_UPDATE), 100);
		}
	}
	
	private void rotateArrow()
	{
		// Draws the current image rotated 180 degrees into a new bitmap, so each call reverses the
		// arrow relative to the previous call.
		Drawable drawable = mHeaderArrow.getDrawable();
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas (bitmap);  
		canvas.save();  
		canvas.rotate (180, canvas.getWidth()/2.0F, canvas.getHeight()/2.0F);  
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);  
		canvas.restore();  
		mHeaderArrow.setImageBitmap(bitmap);
	}
	
	protected void setLastUpdated(CharSequence lastUpdated)
	{
        // Passing null hides the last-updated line.
        if (lastUpdated != null)
        {
        	mHeaderUpdate.setVisibility(View.VISIBLE);
        	mHeaderUpdate.setText(lastUpdated);
        }
        else
        {
        	mHeaderUpdate.setVisibility(View.GONE);
        }
    }
	
	 @Override
     public boolean performItemClick(View view, int position, long id)
     {       
         // Position 0 is the first header view, so clicking it starts a refresh.
         if (position == 0 && needRefresh)
         {
             startRefresh();
             return true;
         }
         
         if (view.equals(mFooterContainer))
         {
        	 startGetMore();
           	 return true;	 
         }
         
         return super.performItemClick(view, position, id);
     }
	 
	 /**
	  * Created as the view is constructed, so it handles messages on that thread's looper.
	  */
	 private Handler mHandler = new Handler()
	 {
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			
			// Unknown codes fall through with a target of 0, like NORMAL.
			int targetHeight = 0;
			switch(msg.what)
			{
				case GETMORE_UPDATE:
				{
					processGetMore();
					return ;
				}
				
				case GETMORE_SHOW:
				{
					_setHideGetMore(msg.arg1 == 0);
					return ;
				}
				
				case GETMORE_FINISH:
				{
					_getMoreFinished();
					return ;
				}
				
				case REFRESH_FINISH:
				{
					_refreshFinished(msg.arg1 == 1);
					return ;
				}
				
				case NORMAL:
					targetHeight = 0;
					break;
				case REFRESH:
					targetHeight = mHeaderHeight;
					break;

				default:
					break;
			}
			
			// shrink the header step by step until it reaches the target height
			if (msg.arg1 < targetHeight)
				return;
			else
			{
				// Each step sets the target and then the current height, and sends the next
				// height: arg1 minus half the remaining distance, or minus 1 when that half is 0.
				// NORMAL from 40 goes 40, 20, 10, 5, 3, 2, 1, 0, then -1, which ends the loop.
				setHeaderHeight(targetHeight);
				// The very first animation message only sets the target height and schedules
				// nothing more.
				if (!isFirstTime)
				{
					setHeaderHeight(msg.arg1);
					int step = (msg.arg1 - targetHeight)/2;
				
					if (step == 0)
					{
						mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - 1, 0));
					}
					else
					{
						mHandler.sendMessage(mHandler.obtainMessage(msg.what, msg.arg1 - step, 0));
					}
				}
				isFirstTime = false;	
			}
		}
	 };
	 
	 /**
	  * Cleared by the first message that reaches the animation code and never set again.
	  */
	 private boolean isFirstTime = true;
}
