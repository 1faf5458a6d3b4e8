package journeymap.client.ui.component.buttons;

import cpw.mods.fml.client.config.GuiUtils;

import journeymap.common.properties.config.ConfigField;

import net.minecraft.client.Minecraft;

public abstract class AbstractSliderButton extends FieldButton
{
    public boolean dragging = false;

    /**
     * Creates the custom slider button
     *
     * @param fieldName Text field display for the button
     */
    public AbstractSliderButton(ConfigField<?> field, String fieldName)
    {
        super(field, fieldName);
    }

    public AbstractSliderButton(ConfigField<?> field, String displayText, Button.OnPress onPress) {
        super(field, displayText, onPress);
    }

    public AbstractSliderButton(ConfigField<?> field, int displayStringLength, int displayStringHeight, String displayText, Button.OnPress handler) {
        super(field, displayStringLength, displayStringHeight, displayText, handler);
    }

    @Override
    protected void renderBg(Minecraft mc, int mouseX, int mouseY)
    {
        this.updateAndDrawHandle(mouseX);
    }

    @Override
    protected void func_146119_b(Minecraft mc, int mouseX, int mouseY)
    {
        this.updateAndDrawHandle(mouseX);
    }

    private void updateAndDrawHandle(int mouseX)
    {
        if (this.dragging)
        {
            // Maps mouseX across field_146120_f less 8, starting 4 in from getX(). With X 0, field
            // 108 and mouseX 54 this gives 0.5. Positions past either end are not clamped here.
            this.setSliderValue((float) (mouseX - (this.getX() + 4)) / (float) (this.field_146120_f - 8));
            this.checkClickListeners();
        }

        double value = this.getSliderValue();
        
        // The handle travels over field_146120_f less 10, so value 0.5 with 108 puts it 49 past
        // getX() + 1.
        int handlePosX = this.getX() + 1 + (int) (value * (float) (this.field_146120_f - 10));
        int handlePosY = this.getY() + 1;
        
        GuiUtils.drawContinuousTexturedBox(field_146122_a,handlePosX, handlePosY, 0, 66, 8, this.field_146121_g - 2, 200, 20, 2, 3, 2, 2, field_73735_i);
    }

    @Override
    public boolean func_146116_c(Minecraft mc, int mouseX, int mouseY)
    {
        if (super.func_146116_c(mc, mouseX, mouseY))
        {
            this.setSliderValue((float) (mouseX - (this.getX() + 4)) / (float) (this.field_146120_f - 8));
            // Dragging starts only when super.func_146116_c returns true, and this class never
            // sets it back to false.
            this.dragging = true;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Must be overridden to return the current slider value between 0 and
     * 1 where 0 = the left and 1 = the far right
     * 
     * @return a value between 0 and 1
     */
    public abstract double getSliderValue();
    
    /**
     * Will be called whenever the slider is updated by the user
     * @param value the new value that the user selected
     */
    public abstract void setSliderValue(double value);
    
}
