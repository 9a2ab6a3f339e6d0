/*
 * Sprite that can swap its shown frame for an override texture: applyOverrideTexture saves the
 * current frame and shows the override, and restoreTexture puts the saved frame back. onTap and
 * onRelease are empty hooks for subclasses. The copy constructor takes another Sprite's position,
 * frame, size, colour, opacity, scale, offsets, angle, dx and dy.
 */
package syronor.togabito;

public class TexturedSprite extends Sprite
{
    boolean overrideEnabled = true;
    private Texture overrideTexture = null;
    private Texture savedTexture = null;
    public boolean enabled = true;
    
    public TexturedSprite(double xCoord, double yCoord, Texture texture, int zIndex)
    {
        super(xCoord, yCoord, texture, zIndex);
    }
    
    
    public TexturedSprite(Sprite cpyFrom)
    {
    	super(cpyFrom.x, cpyFrom.y, cpyFrom.currentFrame(), cpyFrom.type);
    	this.width = cpyFrom.width;
    	this.height = cpyFrom.height;
     	  this.opacity = cpyFrom.opacity;          
          this.frameInterval = cpyFrom.frameInterval;
          this.blue = cpyFrom.blue;
          this.green = cpyFrom.green;
          this.scaleX = cpyFrom.scaleX;
          this.scaleY = cpyFrom.scaleY;
          this.drawOffsetX = cpyFrom.drawOffsetX;
          this.drawOffsetY = cpyFrom.drawOffsetY;
          this.red = cpyFrom.red;
          this.angle = cpyFrom.angle;
          this.drawScaleX = cpyFrom.drawScaleX;
          this.drawScaleY = cpyFrom.drawScaleY;
          this.dx = cpyFrom.dx;
          this.dy = cpyFrom.dy;
    }
    
    public void onTap()
    {
    	
    }
    public final void setOverrideTexture(Texture tex)
    {
        this.overrideTexture = tex;
    }


	public final void setOverrideEnabled(boolean overrideEnabled) 
	{
        this.overrideEnabled = overrideEnabled;
    }

    public void onRelease()
    {
    }
    
    
    public final void applyOverrideTexture() 
    {
        // Does nothing without an override or while overrideEnabled is false. Pair each call with
        // restoreTexture, because a second apply would save the override itself as the frame to
        // restore.
        if (overrideTexture != null && this.overrideEnabled) 
        {
            savedTexture = this.currentFrame();
            setFrame(overrideTexture);
        }
    }
    
    public final void restoreTexture()
    {
        // Clearing savedTexture makes further calls do nothing until the next apply.
        if (savedTexture != null ) 
        {
            setFrame(savedTexture);
            savedTexture = null;
        }
    }
}
