/*
 * A ScrollView that adds pull-to-refresh on top of normal scrolling, driven entirely from
 * onTouchEvent. The owner supplies a header layout through setRefreshingLayout, which records its
 * resting top margin, and a bounce task through setRunOnScrollUpBounce. Dragging down from the top
 * moves that header's top margin toward refreshThreshold. Releasing there runs the bounce task,
 * and refreshInProgress then stays set until the owner calls resetRefreshLayout. Separate
 * reach-top and reach-bottom tasks run on every finger lift that ends at either edge, whether or
 * not refresh is set up.
 */
package raldalia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.apgol.teachmebank.R;

public class BouncableScrollView extends ScrollView
{
	/**
	 * Top margin of the header at which a release starts a refresh; drags are clamped so the
	 * margin never passes it.
	 */
	public final int refreshThreshold = -2 ;

	/* Task wich is carried out when scroll view is stretched and released again->Top reach*/
	public Runnable scrollUpBounceTask = null ;
	/* Task wich is carried out when scroll view reach top*/
	public Runnable scrollReachUpTask = null ;
	/* Task wich is carried out when scroll view reach bottom*/
	public Runnable scrollReachDownTask = null ;
	
	/**
	 * Header moved by the pull gesture; its MarginLayoutParams top margin is the only pull state
	 * kept on screen.
	 */
	public LinearLayout refreshLayout = null ;
	
	/**
	 * progressBar is the spinner shown while refreshing, and customProgressBar shows pull
	 * distance; both are looked up inside refreshLayout by setRefreshingLayout.
	 */
	public ProgressBar customProgressBar, progressBar ;
	
	/** Pulling Gesture is being performed by user */
	public boolean pulling = false , releaseArmed = false , refreshInProgress = false , touchStartedAtTop = false ;
	
	public boolean refreshEnabled = true ;
	
	/**
	 * Raw screen Y of the last and current move events; both are zeroed on every refresh-path
	 * ACTION_UP, so the first move after that has no previous sample.
	 */
	public int previousRawY = 0 , currentRawY = 0  ;
	
	/**
	 * Header top margin captured from setRefreshingLayout, the lower clamp for a pull and the
	 * value restored on snap-back.
	 */
	public int restTopMargin ;
	
	public boolean scrollEnabled = true ;
	
	public BouncableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		float scale = getContext().getResources().getDisplayMetrics().density ;
	}

	public void setRunOnScrollUpBounce(Runnable toBeRunOnTop)
	{
		scrollUpBounceTask = toBeRunOnTop ;
	}
	
	public void setRunOnScrollReachUp(Runnable toBeRunOnScrollReachTop)
	{
		scrollReachUpTask = toBeRunOnScrollReachTop ;
	}

	public void setRunOnScrollReachDown(Runnable toBeRunOnScrollReachBottom)
	{
		scrollReachDownTask = toBeRunOnScrollReachBottom ;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) 
	{
		final int action = event.getActionMasked() ;
		
		// Without a refresh task or header the gesture is ignored, and only the edge-reached tasks
		// and normal scrolling apply.
		if(!refreshEnabled || scrollUpBounceTask == null || refreshLayout == null)
		{
			if( action == MotionEvent.ACTION_UP)
			{
				if (scrollReachUpTask != null && getScrollY()== 0)
 				{
					scrollReachUpTask.run() ;
 				}
				else if(scrollReachDownTask != null && (this.getChildAt(this.getChildCount() - 1).getBottom() - (this.getHeight() + this.getScrollY()) == 0) )
				{
					scrollReachDownTask.run() ;
				}
			}
			return scrollEnabled ? super.onTouchEvent(event) : false ;
		}

		if(action == MotionEvent.ACTION_DOWN)
		{
			// Touches starting within 100 px of the top may begin a pull, but movement only moves
			// the header once getScrollY() is exactly 0.
			if(getScrollY() <= 100)
				touchStartedAtTop = true ;
			
			return scrollEnabled ? super.onTouchEvent(event) : false ;
		}
		
		ViewGroup.MarginLayoutParams params = null ;
		
		switch(action)
		{
			case MotionEvent.ACTION_MOVE:
			{
				currentRawY = (int)event.getRawY() ;
				
				int dY = currentRawY - previousRawY ;
				previousRawY = (int)event.getRawY() ;
				
				if(touchStartedAtTop)
				{
					if(getScrollY() == 0)
					{
						if(refreshLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
						{
							pulling = true ;
							
							params = (ViewGroup.MarginLayoutParams)refreshLayout.getLayoutParams() ;

							// After a reset previousRawY is 0, so dY equals the raw Y itself; e.g.
							// raw Y 450 gives dY 450, and that jump is passed to the ScrollView
							// instead of moving the header.
							if(dY == currentRawY)
								return scrollEnabled ? super.onTouchEvent(event) : false ;
							
							int localLayoutParamsMargin = params.topMargin ;
							// New margin is clamped to [restTopMargin, refreshThreshold]; e.g.
							// rest -120, margin -50, dY 80 gives 30, clamped to -2.
							int t = params.topMargin + dY ;
							
							if(t < restTopMargin)
								t = restTopMargin ;
							else if (t > refreshThreshold)
								t = refreshThreshold;
							
							// A pull continues if the header is already out of its rest position,
							// or is at rest and the finger moves down; an upward move at rest
							// leaves normal scrolling.
							if(restTopMargin == localLayoutParamsMargin && dY > 0 || restTopMargin != localLayoutParamsMargin)
								pulling = true ;
							else
								pulling = false ;
							
							if(!refreshInProgress && pulling)
							{
								// Arming looks at the margin before this move is applied, so the
								// label switches one move after the threshold is reached.
								if(localLayoutParamsMargin == refreshThreshold)
								{
									releaseArmed = true ;
									TextView releaseToRefreshText = (TextView)refreshLayout.findViewById(R.id.TxtViewRefreshMsg3) ;
									releaseToRefreshText.setText(R.string.str_releaseToRefresh);
								}

								else if(releaseArmed && localLayoutParamsMargin < refreshThreshold)
								{
									releaseArmed = false ;
									TextView pullToRefreshText = (TextView)refreshLayout.findViewById(R.id.TxtViewRefreshMsg3) ;
									pullToRefreshText.setText(R.string.str_pullToRefresh) ;
									
								}
								params.setMargins(params.leftMargin, t, params.rightMargin, params.bottomMargin);

								requestLayout();
								
								// Progress advances by the raw dY; ProgressBar keeps the value
								// within 0..max set in setRefreshingLayout.
								customProgressBar.setProgress(customProgressBar.getProgress() + dY);
								
								pulling = false ;
								
								// Returns without calling super, so the ScrollView does not scroll
								// while the header is being dragged.
								return false ;
							}
						}
					}
				}
			}
			break ;

			case MotionEvent.ACTION_UP:
			{
				if (scrollReachUpTask != null && getScrollY() == 0)
				{
					scrollReachUpTask.run();
				}
				else if(scrollReachDownTask != null && (this.getChildAt(this.getChildCount() - 1).getBottom() - (this.getHeight() + this.getScrollY()) == 0) )
				{
					scrollReachDownTask.run();
				}
				
				// Any ACTION_UP ends eligibility, so the next pull needs a new ACTION_DOWN near
				// the top.
				touchStartedAtTop = false ;
				
				try
				{
					params = null ;
					
					if(refreshLayout != null)
					{
						if(refreshLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
						{
							params = (ViewGroup.MarginLayoutParams)refreshLayout.getLayoutParams() ;
							
							// Only a release at exactly the threshold starts a refresh;
							// refreshInProgress blocks re-entry until resetRefreshLayout clears
							// it.
							if(params.topMargin == refreshThreshold && scrollUpBounceTask != null && ! refreshInProgress)
							{
								refreshInProgress = true ;

								TextView refreshingText = (TextView)refreshLayout.findViewById(R.id.TxtViewRefreshMsg3) ;
								refreshingText.setText(R.string.str_refreshing);

								progressBar.setVisibility(View.VISIBLE);
								customProgressBar.setVisibility(View.GONE);

								scrollUpBounceTask.run() ;
							}
							else if(params.topMargin < refreshThreshold && params.topMargin != restTopMargin)
							{
								TextView pullToRefreshText = (TextView)refreshLayout.findViewById(R.id.TxtViewRefreshMsg3) ;
								pullToRefreshText.setText(R.string.str_pullToRefresh) ;
								progressBar.setVisibility(View.GONE);
								releaseArmed = false ;
								customProgressBar.setProgress(0);
								customProgressBar.setVisibility(View.VISIBLE);
								
								params.setMargins(params.leftMargin, restTopMargin, params.rightMargin, params.bottomMargin);
								requestLayout();
							}
						}
					}
				}
				catch(Exception e)
				{
				}

				// Clearing the samples makes the next move hit the dY == currentRawY skip above.
				previousRawY = 0 ;
				currentRawY = 0 ;

			}
		}
		
		return scrollEnabled ? super.onTouchEvent(event) : false ;

	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		// When scrolling is disabled the view never intercepts, so child views receive every
		// touch.
		if(scrollEnabled)
			return super.onInterceptTouchEvent(ev);
		else
			return false ;
	}

	@Override
	public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int maxOverScrollX, int maxOverScrollY, int scrollRangeX, int scrollRangeY, boolean isTouchEvent) 
	{
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, maxOverScrollX, maxOverScrollY, scrollRangeX, scrollRangeY, isTouchEvent);
	}


	public void setRefreshEnabled(boolean enabled)
	{
		refreshEnabled  = enabled ;
	}
	/**
	 * Must run before a pull can happen; a null layout is ignored and leaves any earlier header in
	 * place.
	 */
	public void setRefreshingLayout(LinearLayout refreschingLayout)
	{
		if(refreschingLayout == null)
			return ;
		
		this.refreshLayout = refreschingLayout ;
		// Raised above sibling views so the header stays visible while its margin changes.
		this.refreshLayout.bringToFront() ;

		customProgressBar = (ProgressBar) refreshLayout.findViewById(R.id.PrgRefreshCollection_customized);
		progressBar = (ProgressBar) refreshLayout.findViewById(R.id.PrgRefreshCollection);

		if(refreshLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams)refreshLayout.getLayoutParams() ;
			
			restTopMargin = initialParams.topMargin ;
			
			// Progress range is the margin travel of a full pull; e.g. rest -120 gives |-2 -
			// (-120)| = 118.
			int h = Math.abs(refreshThreshold - restTopMargin) ;
			
			customProgressBar.setMax(h);
			customProgressBar.setProgress(0);
		}
	}

	public void setScrollEnabled(boolean scrollEnabled) 
	{
		this.scrollEnabled = scrollEnabled ;
	}
	/**
	 * Called by the owner once the bounce task's work ends; it needs setRefreshingLayout to have
	 * run, because it uses both progress bars and the header.
	 */
	public final void resetRefreshLayout()
	{
		refreshInProgress = false ;
		pulling = false ;
		customProgressBar.setProgress(0);
		customProgressBar.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

		if(refreshLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)refreshLayout.getLayoutParams() ;
			params.setMargins(params.leftMargin, restTopMargin, params.rightMargin, params.bottomMargin);
			requestLayout();
		}
	}

}
