// Stand-in for Minecraft 1.7.10: the world list. A button for each save folder under saves/ selects it; Delete asks
// with a yes/no question (its id the save's index) and a yes deletes the save's folder; either answer shows the list
// again.
package net.minecraft.client.gui;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class GuiSelectWorld extends GuiScreen implements GuiYesNoCallback {
    private static final int DELETE_BUTTON = 2;
    private static final int FIRST_SAVE_BUTTON = 100;

    private final List<String> saves = new ArrayList<>();
    private int selected = -1;
    private GuiButton deleteButton;

    /** Lists the saves afresh, none selected, and Delete (enabled once one is). */
    @Override
    public void func_73866_w_() {
        // Unlike Minecraft, which reads saves through its save loader into a scrolling list with
        // Play and Rename, each save folder here is a plain button.
        saves.clear();
        selected = -1;
        File[] folders = savesDir().listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.stream(folders).map(File::getName).sorted().forEach(saves::add);
        }
        for (int i = 0; i < saves.size(); i++) {
            field_146292_n.add(new GuiButton(FIRST_SAVE_BUTTON + i, field_146294_l / 2 - 100, 32 + i * 24, 200, 20, saves.get(i)));
        }
        deleteButton = new GuiButton(DELETE_BUTTON, field_146294_l / 2 - 100, field_146295_m - 28, 200, 20, "Delete");
        deleteButton.field_146124_l = false;
        field_146292_n.add(deleteButton);
    }

    private File savesDir() {
        return new File(field_146297_k.field_71412_D, "saves");
    }

    @Override
    protected void func_146284_a(GuiButton button) {
        if (button.field_146127_k == DELETE_BUTTON) {
            field_146297_k.func_147108_a(new GuiYesNo(this, "Are you sure you want to delete this world?",
                    "'" + saves.get(selected) + "' will be lost for good.", "Delete", "Cancel", selected));
        } else {
            selected = button.field_146127_k - FIRST_SAVE_BUTTON;
            deleteButton.field_146124_l = true;
        }
    }

    /** The answer to the delete question about the save of that index. */
    @Override
    public void func_73878_a(boolean result, int id) {
        if (result) {
            try (Stream<Path> paths = Files.walk(new File(savesDir(), func_146621_a(id)).toPath())) {
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot delete the save " + func_146621_a(id), e);
            }
        }
        field_146297_k.func_147108_a(this);
    }

    /** The folder name of the save at the index. */
    protected String func_146621_a(int index) {
        return saves.get(index);
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73732_a(field_146289_q, "Select World", field_146294_l / 2, 12, 0xFFFFFF);
        if (selected >= 0) {
            func_73732_a(field_146289_q, "Selected: " + saves.get(selected), field_146294_l / 2, field_146295_m - 44, 0xA0A0A0);
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
