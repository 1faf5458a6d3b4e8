package journeymap.client.ui.component.layouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Places its children in rows and columns. Each column is as wide as its widest child and each
 * row as tall as its tallest, with fixed gaps between them; inside its cell a child is aligned by
 * its {@link LayoutSettings}. Its size fits the cells.
 */
public class GridLayout extends AbstractLayout {
    /**
     * Several cells may share a row or column. Counts come from the highest index plus one.
     */
    private final List<Cell> cells = new ArrayList<>();
    private final LayoutSettings defaultCellSettings = LayoutSettings.defaults();
    private int rowSpacing;
    private int columnSpacing;

    public GridLayout() {
    }

    public GridLayout rowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
        return this;
    }

    public GridLayout columnSpacing(int columnSpacing) {
        this.columnSpacing = columnSpacing;
        return this;
    }

    /**
     * The settings a child added without its own gets: a copy of these as they are when it is
     * added.
     */
    public LayoutSettings defaultCellSetting() {
        return defaultCellSettings;
    }

    public <T extends LayoutElement> T addChild(T child, int row, int column) {
        // A copy, so later edits to the defaults leave children already added unchanged, and
        // editing one child's settings does not touch another's.
        return addChild(child, row, column, defaultCellSettings.copy());
    }

    public <T extends LayoutElement> T addChild(T child, int row, int column, LayoutSettings settings) {
        cells.add(new Cell(child, row, column, settings));
        return child;
    }

    @Override
    public void arrangeElements() {
        int rows = 0;
        int columns = 0;
        for (Cell cell : cells) {
            if (cell.element instanceof Layout) {
                ((Layout) cell.element).arrangeElements();
            }
            // Indexes must not be negative. A negative one fails when the arrays are indexed
            // below.
            rows = Math.max(rows, cell.row + 1);
            columns = Math.max(columns, cell.column + 1);
        }

        // A row or column index that no cell uses stays 0 in size but still gets its spacing.
        final int[] rowHeights = new int[rows];
        final int[] columnWidths = new int[columns];
        for (Cell cell : cells) {
            rowHeights[cell.row] = Math.max(rowHeights[cell.row], cell.element.getHeight());
            columnWidths[cell.column] = Math.max(columnWidths[cell.column], cell.element.jmGetWidth());
        }

        // Each row and column starts after the ones before it and their gaps.
        final int[] rowTops = new int[rows];
        final int[] columnLefts = new int[columns];
        // For example, row heights 20 and 10 with spacing 4 give tops 0, 24 and 38.
        for (int row = 1; row < rows; row++) {
            rowTops[row] = rowTops[row - 1] + rowHeights[row - 1] + rowSpacing;
        }
        for (int column = 1; column < columns; column++) {
            columnLefts[column] = columnLefts[column - 1] + columnWidths[column - 1] + columnSpacing;
        }

        for (Cell cell : cells) {
            final LayoutElement element = cell.element;
            // Within its cell a child moves by alignment times the cell's free space. For example,
            // 0.5 in a 60 px column with a 20 px child gives 20.
            element.setPosX(x + columnLefts[cell.column] + Math.round(cell.settings.xAlignment * (columnWidths[cell.column] - element.jmGetWidth())));
            element.setPosY(y + rowTops[cell.row] + Math.round(cell.settings.yAlignment * (rowHeights[cell.row] - element.getHeight())));
        }

        // The size ends at the last cell's edge, with no trailing gap. An empty grid is 0 by 0.
        this.width = columns == 0 ? 0 : columnLefts[columns - 1] + columnWidths[columns - 1];
        this.height = rows == 0 ? 0 : rowTops[rows - 1] + rowHeights[rows - 1];
    }

    @Override
    protected List<LayoutElement> elements() {
        return cells.stream().map(cell -> cell.element).toList();
    }

    private static final class Cell {
        final LayoutElement element;
        final int row;
        final int column;
        final LayoutSettings settings;

        Cell(LayoutElement element, int row, int column, LayoutSettings settings) {
            this.element = element;
            this.row = row;
            this.column = column;
            this.settings = settings;
        }
    }
}
