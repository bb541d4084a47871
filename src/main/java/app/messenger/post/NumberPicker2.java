/*
 * A counter widget with plus and minus buttons around a text value, which is the only store of the
 * number: every read parses it back with Integer.valueOf. The plus button stops at maxCount when
 * that is 1 or more, and the minus button stops at 0. Both buttons notify the up or down, change
 * and limit listeners after each press. setTitle can swap the plain layout for the titled one at
 * run time.
 */
package app.messenger.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core2.BaseApplication;

import app.core2.SystemUtils;

import ir.apgol.teachmebank.R;

public final class NumberPicker2 extends RelativeLayout
{
	/**
	 * A FragmentActivity context picks the titled layout; any other Context gets the plain one.
	 */
	public NumberPicker2(FragmentActivity context)
	{
		super(context);

		this.layoutRes = R.layout.fallon_view_number_picker_titled;

		initViews();
	}

	public NumberPicker2(Context context)
	{
		super(context);

		this.layoutRes = R.layout.fallon_view_number_picker;

		initViews();
	}

	public final void initViews()
	{
		// Inflating into this view lets removeAllViews followed by initViews rebuild the children,
		// as setTitle does.
		LayoutInflater.from(getContext()).inflate(layoutRes, this);

		titleView = (TextView) this.findViewById(R.id.TxtItemTitle);
		valueView = (TextView) this.findViewById(R.id.TxtNumberViewer);
		addButton = (ImageView) this.findViewById(R.id.ImgNumberAdd);
		subtractButton = (ImageView) this.findViewById(R.id.ImgNumberSubtract);

		addButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				int number = Integer.valueOf(valueView.getText().toString());

				// At the limit the value is decremented here and incremented below, so it stays
				// put: with maxCount 5 and value 5 it goes 5, 4, 5, and the plus button is
				// disabled. Listeners still fire for that press.
				if (maxCount >= 1 && number >= maxCount)
				{
					BaseApplication.toastRes(R.string.str_max_count_reached);
					addButton.setEnabled(false);

					number--;
				}

				SystemUtils.vibrate(getContext());

				number++;
				valueView.setText("" + number);

				if (upListener != null)
				{
					upListener.onValueChanged(NumberPicker2.this);
				}

				if (changedListener != null)
				{
					changedListener.onValueChanged(NumberPicker2.this);
				}

				// limitText is compared as a number, so the limit listener fires only when the new
				// value equals it exactly.
				if (limitText != null && limitListener != null
						&& Integer.valueOf(limitText) == number)
				{
					limitListener.onValueChanged(NumberPicker2.this);
				}
			}
		});

		subtractButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				// Any decrement re-enables plus, undoing the lock set at the maximum.
				if (!addButton.isEnabled())
				{
					addButton.setEnabled(true);
				}

				SystemUtils.vibrate(getContext());

				int number = Integer.valueOf(valueView.getText().toString());
				number--;

				// Clamped so the value never goes below 0; a press at 0 leaves 0 and still
				// notifies the listeners.
				if (number <= 0)
				{
					number = 0;
				}

				valueView.setText("" + number);

				if (downListener != null)
				{
					downListener.onValueChanged(NumberPicker2.this);
				}

				if (changedListener != null)
				{
					changedListener.onValueChanged(NumberPicker2.this);
				}

				if (limitText != null && limitListener != null
						&& Integer.valueOf(limitText) == number)
				{
					limitListener.onValueChanged(NumberPicker2.this);
				}
			}
		});
	}

	public final int getMaxCount()
	{
		return maxCount;
	}

	public final int getNumber()
	{
		// Throws NumberFormatException if the shown text is not an integer.
		return Integer.valueOf(valueView.getText().toString());
	}

	public final String getTitle()
	{
		if (titleView != null)
		{
			return titleView.getText().toString();
		} else
		{
			return null;
		}
	}

	public final void setMaxCount(int max)
	{
		this.maxCount = max;
	}

	/**
	 * Writes the text only; no listener fires and maxCount is not checked.
	 */
	public final void setNumber(int number)
	{
		valueView.setText("" + number);
	}

	public final void setOnChangedRunnable(OnValueChangedListener listener)
	{
		this.changedListener = listener;
	}

	public final void setOnDownClickRunnable(OnValueChangedListener listener)
	{
		this.downListener = listener;
	}

	public final void setOnUpClickRunnable(OnValueChangedListener listener)
	{
		this.upListener = listener;
	}

	public final void setTitle(String title)
	{
		// Switches to the titled layout and re-inflates in place of the plain one, so that
		// titleView exists before it is set.
		if (this.layoutRes != R.layout.fallon_view_number_picker_titled)
		{
			this.layoutRes = R.layout.fallon_view_number_picker_titled;
			this.removeAllViews();
			this.initViews();
		}

		this.titleView.setText(title);
	}

	public TextView titleView;
	public TextView valueView;
	public ImageView addButton;
	public ImageView subtractButton;
	public OnValueChangedListener changedListener;
	public OnValueChangedListener limitListener = null;
	public OnValueChangedListener upListener = null;
	public OnValueChangedListener downListener = null;
	public int layoutRes;
	public String limitText = null;
	/**
	 * -1, or any value under 1, means no maximum.
	 */
	public int maxCount = -1;

	public interface OnValueChangedListener
	{
		abstract void onValueChanged(NumberPicker2 view);
	}
}
