/*
 * Gives every list row holder a bind hook and an unbind hook that do nothing by default, so a
 * subclass overrides only the one it needs.
 */
package app.util2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list rows. Adapters call bind with the adapter position; a row that shows
 * nothing of its own (a plain header or spacer) keeps the empty defaults.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder
{
	public BaseViewHolder(View view)
	{
		super(view);
	}

	public void bind(int position)
	{
	}

	public void unbind()
	{
	}
}
