/*
 * Builds a screen that marks the splash as seen for the current version, shows a what's-new panel
 * and a block of link and navigation buttons, and animates a row of head widgets that drift around
 * the screen. Initialization lays the heads out once in the persons layout, then each render pass
 * steps them through moveHeads and draws them before the superclass draws its own layout. The
 * panel's frame is painted from drawContentBackground. The heads list and screenBounds are shared
 * between initialization and rendering, so func_73866_w_ must run before the first render.
 */
package journeymap.client.ui.dialog.about;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

import journeymap.client.Constants;
import journeymap.client.JourneymapClient;
import journeymap.client.texture.TextureCache;
import journeymap.client.ui.UIManager;
import journeymap.client.ui.component.buttons.BasicImageButton;
import journeymap.client.ui.component.buttons.Button;
import journeymap.client.ui.component.layouts.LayoutSettings;
import journeymap.client.ui.component.layouts.LinearLayout;
import journeymap.client.ui.component.screens.JmUI;
import journeymap.client.ui.dialog.FullscreenActions;
import journeymap.client.ui.option.ClientOptionsManager;
import journeymap.common.Journeymap;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;

public class AboutScreen extends JmUI
{
    /**
     * Horizontal layout with 30 spacing that only gives the heads their starting positions; it is
     * never added to contentLayout, so its widgets are drawn directly in func_73863_a.
     */
    private final LinearLayout persons = LinearLayout.horizontal(30);
    /**
     * Set from the screen size in func_73866_w_; adjustVector uses it to turn heads back from the
     * edges.
     */
    private Rectangle2D.Double screenBounds;
    /**
     * Time in milliseconds of the last head step; it starts at 0, so the first check in moveHeads
     * always passes.
     */
    private long lastPeopleMove;
    /**
     * Null until func_73866_w_ runs, which is why drawContentBackground checks it first.
     */
    private WhatsNew whatsNew;

    public AboutScreen(GuiScreen returnDisplay)
    {
        super(Constants.getString("jm.common.splash_title", Journeymap.JM_VERSION), true, returnDisplay);
        renderBackground = false;
    }

    /**
     * Fixed-size list of six heads built when the screen is constructed; the same instances are
     * reused by the layout and by every moveHeads call.
     */
    private final List<SplashHead> heads = Arrays.asList(
            new SplashHead("00000000-0000-4000-8000-000000000001", "DevOne", "jm.common.splash_developer"),
            new SplashHead("00000000-0000-4000-8000-000000000002", "DevTwo", "jm.common.splash_developer"),
            new SplashHead("00000000-0000-4000-8000-000000000003", "DevThree", "jm.common.splash_developer"),
            new SplashHead("00000000-0000-4000-8000-000000000004", "DevFour", "jm.common.splash_developer"),
            new SplashHead("00000000-0000-4000-8000-000000000005", "ArtistOne", "jm.common.splash_artist"),
            new SplashHead("00000000-0000-4000-8000-000000000006", "WriterOne", "jm.common.splash_documentor")
    );

    /**
     * Saves the splash-viewed marker before calling super, then records the screen size, places
     * the heads, and adds the panel and button block to contentLayout; screenBounds must be set
     * here before moveHeads first runs.
     */
    @Override
    public void func_73866_w_() // init
    {
        // Mark the splash as viewed for this version
        JourneymapClient.getInstance().getCoreProperties().splashViewed.set(Journeymap.JM_VERSION.toString()).save();

        super.func_73866_w_();

        // Screen bounds for splash heads
        this.screenBounds = new Rectangle2D.Double(0, 0, field_146294_l, field_146295_m);

        // Each head gets a fresh random direction as it is added, and the arrangeElements call
        // after the loop sets their starting spots in a centered row.
        heads.forEach(head -> {
            persons.addChild(head, LayoutSettings.defaults().alignHorizontallyCenter());
            head.randomizeVector();
        });
        persons.arrangeElements();

        // The panel is pinned to the top of contentLayout and the button block to its bottom;
        // keeping the reference lets drawContentBackground paint the panel's frame.
        whatsNew = contentLayout.addChild(new WhatsNew(this),
                LayoutSettings.defaults().alignVerticallyTop().alignHorizontallyCenter());
        contentLayout.addChild(this.bottomButtonBuilder(), LayoutSettings.defaults().alignVerticallyBottom().alignHorizontallyCenter());

    }

    /**
     * Stacks two centered rows with 2 spacing: Discord alone, then website and download. It
     * returns that stack, while the third row with the options and close buttons goes into
     * footerLayout instead.
     */
    private LinearLayout bottomButtonBuilder(){
        LinearLayout bottomButtonsLayout = LinearLayout.vertical(2);
        LinearLayout rowOneLayout = LinearLayout.horizontal(0);
        LinearLayout rowTwoLayout = LinearLayout.horizontal(2);
        LinearLayout rowThreeLayout = LinearLayout.horizontal(2);

        // Discord
        rowOneLayout.addChild(new BasicImageButton(100, 20, TextureCache.Discord, TextureCache.Discord, TextureCache.Discord,
                button -> FullscreenActions.discord(), new ChatComponentTranslation("jm.common.discord", new Object[0])))
                .setTooltip(new String[] {Constants.getString("jm.common.discord.tooltip")});

        // Website
        rowTwoLayout.addChild(new Button(0, 0, new ChatComponentText("http://mapmod.example"), button -> FullscreenActions.launchWebsite("")))
                .setTooltip(new String[] {Constants.getString("jm.common.website")});;

        // Download
        rowTwoLayout.addChild(new Button(0, 0, new ChatComponentTranslation( "jm.common.download", new Object[0]), button -> FullscreenActions.launchDownloadWebsite()))
                .setTooltip(new String[] {Constants.getString("jm.common.download.tooltip")});;

        // Options JM Menu
        rowThreeLayout.addChild(new Button(0, 0, new ChatComponentTranslation( "jm.common.options_button", new Object[0]), button -> {
            // If the screen this one returns to is already the options manager, going back to it
            // avoids opening a second one on top of it.
            if (this.returnDisplayStack != null && this.returnDisplayStack.peek() != null && this.returnDisplayStack.peek() instanceof ClientOptionsManager)
            {
                this.closeAndReturn();
            }
            else
            {
                UIManager.INSTANCE.openOptionsManager(this);
            }
        }));

        // Close
        rowThreeLayout.addChild(new Button(0, 0, new ChatComponentTranslation("jm.common.close", new Object[0]), button -> {
            super.closeAndReturn();
        }));

        // Each row is arranged before it is added, so its size is known when the parent lays out
        // its children.
        rowOneLayout.arrangeElements();
        rowTwoLayout.arrangeElements();
        rowThreeLayout.arrangeElements();
        bottomButtonsLayout.addChild(rowOneLayout, LayoutSettings.defaults().alignHorizontallyCenter());
        bottomButtonsLayout.addChild(rowTwoLayout, LayoutSettings.defaults().alignHorizontallyCenter());
        footerLayout.addChild(rowThreeLayout, LayoutSettings.defaults().alignHorizontallyCenter());
        return bottomButtonsLayout;
    }

    /**
     * Calls func_146278_c first, then steps and draws the heads, and only then lets the superclass
     * draw, so whatever super draws lands on top of the heads.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks)
    {
        this.func_146278_c(0);
        moveHeads(mouseX, mouseY);
        persons.visitWidgets(widget -> widget.render(mouseX, mouseY, partialTicks));
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    @Override
    protected void drawContentBackground(int mouseX, int mouseY, float partialTicks) {
        if (whatsNew != null) {
            whatsNew.renderPanel();
        }
    }

    /**
     * Heads under the mouse get a new random direction on every call, while the avoid and edge
     * steps run only when more than 1 ms has passed since the last step.
     */
    private void moveHeads(int mouseX, int mouseY)
    {
        boolean movePeople = (System.currentTimeMillis() - this.lastPeopleMove) > 1;
        if (movePeople)
        {
            this.lastPeopleMove = System.currentTimeMillis();
        }

        for (SplashHead head : heads)
        {
            if (head.isMouseOver(mouseX, mouseY))
            {
                head.randomizeVector();
            }

            if (movePeople)
            {
                // avoid runs before adjustVector, so a direction picked after a near collision is
                // still corrected at the screen edges before the move is applied.
                head.avoid(this.heads);
                head.adjustVector(this.screenBounds);
            }

        }
    }
}
