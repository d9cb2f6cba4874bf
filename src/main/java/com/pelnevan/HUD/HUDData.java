/*
 * Lazily created singleton that holds the latest navigation and speed-camera values for the HUD.
 * Instance creation is locked, but the getters and setters are not, so a reader can see a mix of
 * old and new values while another thread is updating. Each numeric field starts at -1, the road
 * name is empty and the camera flag is false until a setter runs.
 */
package com.pelnevan.HUD;

public class HUDData {
    /**
     * Shared instance; it stays null until the first call to instance().
     */
    private static HUDData hudData;
    /**
     * Private so that the only way to get an object is through instance().
     */
    private HUDData() {

    }

    public static HUDData instance() {
        // Locking on the class makes the null check and the creation one step, so two threads
        // calling at once get the same object.
        synchronized (HUDData.class) {
            if (hudData == null)
                hudData = new HUDData();
        }
        return hudData;
    }
    /**
     * Package-private fields, so code in the same package can read them without the getters; -1 is
     * returned until a setter runs.
     */
    int speedHour       = -1;
    int speedLimit      = -1;
    int nextDirection   = -1;
    /**
     * Boxed Double, so setNextDistance(null) stores null and getNextDistance() can then return
     * null.
     */
    Double  nextDistance    = -1D;
    String  nextRoadName    = "";

    public int getSpeedHour() {
        return speedHour;
    }

    public void setSpeedHour(int speedHour) {
        this.speedHour = speedHour;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public int getNextDirection() {
        return nextDirection;
    }

    public void setNextDirection(int nextDirection) {
        this.nextDirection = nextDirection;
    }

    public Double getNextDistance() {
        return nextDistance;
    }

    public void setNextDistance(Double nextDistance) {
        this.nextDistance = nextDistance;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }

    /**
     * Nothing ties the camera flag to the values below it; each field changes only through its own
     * setter.
     */
    boolean     hasSpeedCamera          = false;
    Double      speedCameraDistance     = -1D;
    int         speedCameraLimit        = -1;
    int         status                  = -1;
    int         cameraNeedTime          = -1;
    int         cameraPassDist          = -1;
    int         cameraSafeSpeed         = -1;

    public boolean isHasSpeedCamera() {
        return hasSpeedCamera;
    }

    public void setHasSpeedCamera(boolean hasSpeedCamera) {
        this.hasSpeedCamera = hasSpeedCamera;
    }

    public Double getSpeedCameraDistance() {
        return speedCameraDistance;
    }

    public void setSpeedCameraDistance(Double speedCameraDistance) {
        this.speedCameraDistance = speedCameraDistance;
    }

    public int getSpeedCameraLimit() {
        return speedCameraLimit;
    }

    public void setSpeedCameraLimit(int speedCameraLimit) {
        this.speedCameraLimit = speedCameraLimit;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCameraNeedTime() {
        return cameraNeedTime;
    }

    public void setCameraNeedTime(int cameraNeedTime) {
        this.cameraNeedTime = cameraNeedTime;
    }

    public int getCameraPassDist() {
        return cameraPassDist;
    }

    public void setCameraPassDist(int cameraPassDist) {
        this.cameraPassDist = cameraPassDist;
    }

    public int getCameraSafeSpeed() {
        return cameraSafeSpeed;
    }

    public void setCameraSafeSpeed(int cameraSafeSpeed) {
        this.cameraSafeSpeed = cameraSafeSpeed;
    }
}
