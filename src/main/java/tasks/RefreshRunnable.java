/*
 * A Runnable that makes the adapter reached through the listener's holder rebind all its rows, by
 * calling notifyDataSetChanged each time it runs.
 */
package tasks;

import com.sap.sports.teamone.v2.application.QuestionSeekBarListener;

/**
 * Posted when every question of a questionnaire has an answer: rebinds the questionnaire list, so
 * its send button shows the new save state.
 */
public final class RefreshRunnable implements Runnable {
	public final QuestionSeekBarListener listener;
	public final int kind;

	public RefreshRunnable(QuestionSeekBarListener listener, int kind) {
		this.listener = listener;
		this.kind = kind;
	}

	@Override
	public void run() {
		listener.holder.adapter.notifyDataSetChanged();
	}
}
