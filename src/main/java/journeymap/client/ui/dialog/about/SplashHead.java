/*
 * Draws one moving head: a skin image with the name on one or two lines and a colored title below
 * it, and shifts itself by a per-axis velocity. randomizeVector picks the velocity, avoid picks a
 * new one when another head is too close, and adjustVector steers away from the screen edges
 * before continueVector applies the step. Position comes from the AbstractWidget fields, and width
 * is set either by setWidth or from the text by getWidth.
 */
package journeymap.client.ui.dialog.about;

import com.mojang.authlib.GameProfile;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import journeymap.client.Constants;
import journeymap.client.render.backend.RenderBackends;
import journeymap.client.render.backend.RenderContext;
import journeymap.client.render.draw.DrawUtil;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.component.widgets.AbstractWidget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ChatComponentText;

public class SplashHead extends AbstractWidget {
    public final String name;
    public final String uuid;
    public final String title;
    /**
     * Per-step velocity in pixels on each axis; after randomizeVector its magnitude is between 0.5
     * and 1.5.
     */
    public double moveX;
    public double moveY;
    /**
     * Holds the magnitude of the last random draw, which is the Y one; adjustVector reuses it for
     * both axes when it flips direction.
     */
    private double moveDistance = 1.0;
    private Random random = new Random();
    protected Rectangle2D.Double bounds;

    public SplashHead(String uuid, String name, String titleKey)
    {
        // Starts as a 20 by 20 widget with empty text; the visible labels are drawn by
        // renderButton.
        super(20, 20, 20, 20, new ChatComponentText(""));
        this.uuid = uuid;
        this.name = name;
        if (titleKey != null)
        {
            // A null key gives an empty title, so renderButton never receives a null title.
            this.title = Constants.getString(titleKey);
        }
        else
        {
            this.title = "";
        }
    }

    public DynamicTexture getSkin()
    {
        // Builds a new GameProfile from the stored UUID string on each call; UUID.fromString
        // throws on a malformed string.
        return TextureCache.getPlayerSkin(new GameProfile(UUID.fromString(this.uuid), this.name));
    }

    public int getWidth(FontRenderer fr)
    {
        // Width becomes the widest of the title and each space-separated word of the name,
        // matching how renderButton can split the name over two lines.
        this.width = fr.func_78256_a(this.title);
        String[] nameParts = this.name.trim().split(" ");

        for (String part : nameParts)
        {
            width = Math.max(this.width, fr.func_78256_a(part));
        }

        return this.width;
    }

    @Override
    protected void renderButton(int mouseX, int mouseY, float partialTick)
    {
        RenderContext ctx = RenderBackends.get().context(null);
        int imageWidth = 20;
        int imageHeight = 20;

        // The 20 by 20 skin sits 2 pixels above the widget's top and is centered on getCenterX,
        // with a one-pixel gradient frame around it.
        int imgY = getY() - 2;
        int imgX = getCenterX() - (imageWidth/2);
        // Line step is 1.4 times the font's field_78288_b, truncated to an int.
        int lineHeight = (int)  (Minecraft.func_71410_x().field_71466_p.field_78288_b * 1.4);
        DrawUtil.drawGradientRect(ctx, imgX -1, imgY -1, imageWidth + 2, imageHeight + 2, 0, 0.4F, 0, 0.8F);
        DrawUtil.drawQuad(ctx, getSkin(), 0xffffff, 1F, imgX, imgY, imageWidth, imageHeight, false, 0);

        int y = imgY + (imageHeight + 4);

        String name = this.name.trim();
        String secondName = null;
        // A name containing a space is drawn as two lines, the first word and the second word;
        // only those two words are drawn.
        boolean twoLineName = name.contains(" ");
        if (twoLineName) {
            String[] parts = this.name.split(" ");
            name = parts[0];
            secondName = parts[1];
        }

        DrawUtil.drawLabel(ctx, name, getCenterX(), y, DrawUtil.HAlign.Center, DrawUtil.VAlign.Below, 0, 0, 0xffffff, 1F, 1, true);
        y += lineHeight;

        if (secondName != null) {
            DrawUtil.drawLabel(ctx, secondName, getCenterX(), y, DrawUtil.HAlign.Center, DrawUtil.VAlign.Below, 0, 0, 0xffffff, 1F, 1, true);
            y += lineHeight;
        }

        // The title is drawn in green below the name lines.
        DrawUtil.drawLabel(ctx, title, getCenterX(), y, DrawUtil.HAlign.Center, DrawUtil.VAlign.Below, 0, 0, 0xff00, 1F, 1, true);
    }

    @Override
    public void setWidth(int minWidth)
    {
        this.width = minWidth;
    }

    public void randomizeVector()
    {
        // Each axis draws its own magnitude in [0.5, 1.5) and a random sign, giving for example
        // moveX 0.8 and moveY -1.2.
        moveDistance = random.nextDouble() + 0.5;
        this.moveX = random.nextBoolean() ? moveDistance : -moveDistance;
        moveDistance = random.nextDouble() + 0.5;
        this.moveY = random.nextBoolean() ? moveDistance : -moveDistance;
    }

    public void adjustVector(Rectangle2D.Double screenBounds)
    {
        // Edges are checked only once the widget is no longer fully inside screenBounds. The
        // margin equals the widget's own size, so with width 20 a minX of -1 (which is <= 20)
        // sends it right at moveDistance.
        Rectangle2D.Double buttonBounds = new Rectangle2D.Double(getX(), getY(), jmGetWidth(), getHeight());
        if (!screenBounds.contains(buttonBounds))
        {
            int xMargin = jmGetWidth();
            int yMargin = getHeight();
            if (buttonBounds.getMinX() <= xMargin)
                this.moveX = moveDistance;
            else if (buttonBounds.getMaxX() >= screenBounds.getWidth() - xMargin)
                this.moveX = -moveDistance;

            if (buttonBounds.getMinY() <= yMargin)
                this.moveY = moveDistance;
            else if (buttonBounds.getMaxY() >= screenBounds.getHeight() - yMargin)
                this.moveY = -moveDistance;
        }

        // The step is applied whether or not a direction changed.
        continueVector();
    }

    public void continueVector()
    {
        // Positions are ints, so the step is rounded: x 10 with moveX 0.7 gives 10.7 and becomes
        // 11, while moveX -0.5 gives 9.5, which Math.round takes back to 10, leaving the head in
        // place on X.
        int x = (int) Math.round(getX() + this.moveX);
        int y = (int) Math.round(getY() + this.moveY);
        setPosX(x);
        setPosY(y);
    }

    public void avoid(List<SplashHead> others)
    {
        for (SplashHead other : others)
        {
            if (this != other)
            {
                // Distance is measured between centers and compared to this head's width. With
                // width 20, centers 12 and 16 apart give a distance of 20, which triggers a new
                // direction; the loop stops at the first close head.
                if (getDistance(other) <= jmGetWidth())
                {
                    randomizeVector();
                    break;
                }

            }
        }
    }


    public int getCenterX() {
        // Uses the width field directly, so the result depends on whichever of setWidth or
        // getWidth last set it.
        return getX() + this.width / 2;
    }

    protected Rectangle2D.Double updateBounds()
    {
        this.bounds = new Rectangle2D.Double(getX(), getY(), jmGetWidth(), getHeight());
        return this.bounds;
    }

    public Rectangle2D.Double getBounds()
    {
        // The rectangle is cached after the first call and refreshed only by updateBounds, so it
        // does not follow later moves on its own.
        if (this.bounds == null)
        {
            return updateBounds();
        }
        else
        {
            return this.bounds;
        }
    }

    public int getMiddleY()
    {
        return getY() + this.height / 2;
    }

    public double getDistance(SplashHead other)
    {
        double px = getCenterX() - other.getCenterX();
        double py = getMiddleY() - other.getMiddleY();
        return Math.sqrt(px * px + py * py);
    }

}
