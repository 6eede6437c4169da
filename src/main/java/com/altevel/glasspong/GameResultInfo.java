package com.altevel.glasspong;

import java.util.ArrayList;

/**
 * The figures of one game, filled in by GameMainView.
 */
public class GameResultInfo {
	int					score;
	int					highscore;
	int					throwCnt;
	int					cupinCnt;
	int					comboMax;
	int					boundMax;
	int					glassHitCnt;
	ArrayList<String>	achievementKeys;
}
