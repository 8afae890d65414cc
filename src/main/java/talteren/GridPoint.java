package talteren;

/**
 * Holds the grid indices of one corner of the interpolation cell: gx for longitude, gy for
 * latitude and gp for the pressure level.
 */
public class GridPoint {
    /**
     * horizontal index East-West
     */
    private int gx;

    /**
     * horizontal index North-South
     */
    private int gy;

    /**
     * vertical index
     */
    private int gp;

    public GridPoint(int gx, int gy, int gp) {
        this.gx = gx;
        this.gy = gy;
        this.gp = gp;
    }

    @Override
    public String toString() {
        return "GridPoint{" +
                "gx=" + gx +
                ", gy=" + gy +
                ", gp=" + gp +
                '}';
    }

    public int getGx() {
        return gx;
    }

    public int getGy() {
        return gy;
    }

    public int getGp() {
        return gp;
    }

    public void setGx(int gx) {
        this.gx = gx;
    }

    public void setGy(int gy) {
        this.gy = gy;
    }

    public void setGp(int gp) {
        this.gp = gp;
    }

    /**
     * Wraps the indices back onto the meteorological grid. Longitude wraps modulo lonMax, and
     * latitude past a pole is mirrored with the longitude moved half a turn. Only one lonMax is
     * added or removed, and gp is never changed.
     */
    public void checkGridIndex(SimulationSetup simulationSetup) {
        MetCoords metCoords = simulationSetup.metCoords;
        /* case: outside the calculation area of the atmospheric data */
        int tmpX = gx;
        int tmpY = gy;

        // With lonMax 360, gx 360 becomes 0 and gx -1 becomes 359.
        if (tmpX >= metCoords.lonMax)
            tmpX -= metCoords.lonMax;
        else if (tmpX < 0)
            tmpX += metCoords.lonMax;

        // With latMax 181 and lonMax 360, (gx 10, gy 182) becomes (190, 178). Rows mirror about
        // the last row, latMax - 1, as they do about row 0 below.
        if (tmpY >= metCoords.latMax) {
            tmpY = 2 * (metCoords.latMax - 1) - tmpY;
            if (tmpX < metCoords.lonMax / 2)
                tmpX += (metCoords.lonMax / 2);
            else
                tmpX -= (metCoords.lonMax / 2);
        } else if (tmpY < 0) {
            tmpY = -tmpY;
            if (tmpX < metCoords.lonMax / 2)
                tmpX += (metCoords.lonMax / 2);
            else
                tmpX -= (metCoords.lonMax / 2);
        }
        setGx(tmpX);
        setGy(tmpY);
    }
}
