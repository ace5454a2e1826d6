/*
 * Plain mutable holder for one grid layout (thumbnail side, gap between cells, column count and
 * column width), filled in by ThumbConfigurator, with toString giving a comma-separated dump for
 * logging.
 */
package com.elrerex.tool.grid;

public final class ThumbConfig {
    
    public int thumbLength;
    public int rowAndColumnSpace;
    public int columnNum;
    
    public int columnWidth;

    @Override
    public final String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("thumbLength:").append(thumbLength).append(", ").append("rowAndColumnSpace:").append(rowAndColumnSpace).append(", ");
        buffer.append("columnNum:").append(columnNum).append(", ").append("columnWidth:").append(columnWidth);
        return buffer.toString();
    }
}
