/*
 * Holds the start-up values the game passes in at init. FloatBallService reads xLocation and
 * yLocation the first time it places the float ball: x picks the screen side and y becomes the top
 * offset. The other values are plain getters and setters with no checks.
 */
package cn.lm.sdk.entry;

/**
 * 初始化参数: what the game tells the SDK at init (ids from the fusion parameters, the screen).
 */
public class LongMaoinitInfo {
    private String fromId;
    private String gameId;
    private String gameName;
    private String planId;
    private boolean landS;
    /**
     * Used only to pick the side, by comparing it with half the screen width. For example, 100 on
     * a 1080-pixel-wide screen is below 540, so the ball starts on the left.
     */
    private int xLocation;
    /**
     * Used as the ball's first top offset in pixels, and clamped to the screen by
     * FloatBallService.layoutBall.
     */
    private int yLocation;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    /**
     * @return true for a landscape game
     */
    public boolean isLandS() {
        return landS;
    }

    public void setLandS(boolean landS) {
        this.landS = landS;
    }

    public int getxLocation() {
        return xLocation;
    }

    public int getyLocation() {
        return yLocation;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }
}
