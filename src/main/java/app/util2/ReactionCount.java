/*
 * Holds one mutable reaction tally; count starts at 0.
 */
package app.util2;

/**
 * Number of times one reaction was given to a feed item.
 */
public class ReactionCount {
	public int count;
}
