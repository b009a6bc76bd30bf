package com.dorvinex.common.positionsetup;

/**
 * Methods the presenter calls to push position state into the setup screen; PositionSetupFragment
 * implements all six.
 */
public interface PositionSetupView {
	void setCastlingFlags(boolean[] flags);

	void setMoveNumber(int moveNumber);

	void setWhiteToMove(boolean whiteToMove);

	void resetControls();

	void setBoardBytes(byte[] bytes);

	void setBoardSquare(int x, int y);
}
