/*
 * Adds a button to a settings entry and lets the owning code react to two events through small
 * listener interfaces: the row being bound, and the button being tapped. Each bind looks the
 * button up again in the recycled view and routes its taps back to this object.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class PreferenceSetButton extends Preference
        implements View.OnClickListener
{
    /**
     * Button from the most recent bind; row views are recycled, so it is looked up again on each
     * bind.
     */
    private Button button;
    private OnBindViewListener bindViewListener;
    private OnClickListener clickListener;

    public PreferenceSetButton(Context context)
    {
        super(context);
    }

    public PreferenceSetButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PreferenceSetButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setBindViewListener(OnBindViewListener listener)
    {
        this.bindViewListener = listener;
    }

    public void setClickListener(OnClickListener listener)
    {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        // The bound layout must contain a Button with id n, since the result is cast and used
        // without a check.
        button = (Button)holder.findViewById(R.id.n);
        // The bind listener, when set, runs first; taps then reach the click listener, with or
        // without one.
        if (bindViewListener != null)
        {
            bindViewListener.onBind();
        }
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // With no click listener set, taps are simply ignored.
        if (clickListener != null)
        {
            clickListener.onButtonClick();
        }
    }

    public interface OnBindViewListener {
        void onBind();
    }

    public interface OnClickListener {
        void onButtonClick();
    }
}
