/*
 * Holds one freehand stroke: its points, stroke color, alpha and width, and the size of the canvas
 * it was drawn on. Unlike the sync records it does not extend SData, so it has no ids or times of
 * its own. It can be built empty and filled through setters, or filled at once through the
 * six-argument constructor.
 */
package com.ralrelix.cloud;

public class FreehandCurves
{
    private int canvasHeight;
    private int canvasWidth;
    /**
     * Points are kept as one String; no format is parsed or checked here.
     */
    private String points;
    /**
     * Stored as given, with no range check.
     */
    private double strokeAlpha;
    private String strokeColor;
    private double strokeWidth;

    public FreehandCurves()
    {
    }

    public int getCanvasHeight()
    {
        return canvasHeight;
    }

    public int getCanvasWidth()
    {
        return canvasWidth;
    }

    public String getPoints()
    {
        return points;
    }

    public double getStrokeAlpha()
    {
        return strokeAlpha;
    }

    public String getStrokeColor()
    {
        return strokeColor;
    }

    public double getStrokeWidth()
    {
        return strokeWidth;
    }

    public void setCanvasHeight(int canvasHeight)
    {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(int canvasWidth)
    {
        this.canvasWidth = canvasWidth;
    }

    public void setPoints(String points)
    {
        this.points = points;
    }

    public void setStrokeAlpha(double strokeAlpha)
    {
        this.strokeAlpha = strokeAlpha;
    }

    public void setStrokeColor(String strokeColor)
    {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(double strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Width comes before height, the reverse of the field order: new FreehandCurves(p, 0.5, c,
     * 2.0, 800, 600) gives canvasWidth 800 and canvasHeight 600.
     */
    public FreehandCurves(String points, double strokeAlpha, String strokeColor, double strokeWidth, int canvasWidth, int canvasHeight)
    {
        this.points = points;
        this.strokeAlpha = strokeAlpha;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }
}
