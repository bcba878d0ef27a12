package net.brisavia.android.mtg.stats;

/**
 * Tally for one grouped element, combining games where the user is player 1 and player 2. The
 * player 1 setters run before the player 2 ones.
 */
public class Stats {

	/* Victory count */
	private int mWins = 0;

	/* Draw count */
	private int mDraws = 0;

	/* Total matchs count */
	private int mTotal = 0;

	/* First player value of mWins */
	private int winsAsPlayer1;

	/* Second player value of mWins */
	private int winsAsPlayer2;

	/* First player value of mDraws */
	private int drawsAsPlayer1;

	/* Second player value of mDraws */
	private int drawsAsPlayer2;

	/* First player value of mTotal */
	private int totalAsPlayer1;

	/* Second player value of mTotal */
	private int totalAsPlayer2;

	/* Display text of the grouped element */
	public String mDisplay;

	/* Identifier of the grouped element */
	public String mIdentifier;

	public Stats(String identifier, String display) {
		this.mIdentifier = identifier;
		this.mDisplay = display;
	}

	/**
	 * Set first player stats, previously calculated
	 * 
	 * @param totalGamesPlayed
	 * @param wins
	 */
	public void setValuesAsPlayer1(int totalGamesPlayed, int wins) {
		totalAsPlayer1 = totalGamesPlayed;
		winsAsPlayer1 = wins;
		mTotal = totalAsPlayer1;
		mWins = winsAsPlayer1;
	}

	/**
	 * Set draws to the appropriate field.
	 * 
	 * @param draws
	 */
	public void adjustDrawsPlayer1(int draws) {
		drawsAsPlayer1 = draws;
		// sum(win) counts a draw as 2. With 5 wins and 2 draws the sum is 9, and 9 - 2*2 gives 5
		// wins.
		winsAsPlayer1 -= (drawsAsPlayer1 * 2);
		mDraws = drawsAsPlayer1;
		mWins = winsAsPlayer1;
	}
	
	/**
	 * Set draws to the appropriate field.
	 * 
	 * @param draws
	 */
	public void adjustDrawsPlayer2(int draws) {
		drawsAsPlayer2 = draws;
		// Total minus sum(win) removes each draw twice. With 10 games, 3 opponent wins and 2 draws
		// this is 10 - 7 = 3, and adding 2 gives 5.
		winsAsPlayer2 += drawsAsPlayer2;
		mDraws = drawsAsPlayer1 + drawsAsPlayer2;
		mWins = winsAsPlayer1 + winsAsPlayer2;
	}

	/**
	 * Set wins and totals for PLAYER 2
	 * 
	 * @param totalGamesPlayed
	 * @param wins games won by the opponent
	 */
	public void setValuesAsPlayer2(int totalGamesPlayed, int wins) {
		totalAsPlayer2 = totalGamesPlayed;
		// Must run before adjustDrawsPlayer2, which corrects this value.
		winsAsPlayer2 = totalAsPlayer2 - wins;
		mTotal = totalAsPlayer1 + totalAsPlayer2;
		mWins = winsAsPlayer1 + winsAsPlayer2;
	}

	/**
	 * Get total matchs played
	 * 
	 * @return total matchs played
	 */
	public int getTotal() {
		return mTotal;
	}

	/**
	 * Get lost matchs count
	 * 
	 * @return mTotal - mWins - mDraws
	 */
	public int getLost() {
		return getTotal() - getWins() - getDraws();
	}

	/**
	 * Return player wins
	 * 
	 * @return mWins
	 */
	public int getWins() {
		return mWins;
	}

	/**
	 * Get match drawn count
	 * 
	 * @return mDraws
	 */
	public int getDraws() {
		return mDraws;
	}

	/**
	 * Set mTotal, mDraws and mWins to the specified values.
	 * 
	 * @param total the value of mTotal
	 * @param drawns the value of mDraws
	 * @param wins the value of mWins 
	 */
	public void setTotalValues(int total, int drawns, int wins) {
		mTotal = total;
		mDraws = drawns;
		mWins = wins;
	}

	/**
	 * Add total to mTotal, drawns to mDraws and wins to mWins
	 * 
	 * @param total the value to add to mTotal
	 * @param drawns the value to add to mDraws
	 * @param wins the value to add to mWins
	 */
	public void addTotalValues(int total, int drawns, int wins) {
		mTotal += total;
		mDraws += drawns;
		mWins += wins;
	}
}
