package data;

import java.io.Serializable;

/**
 * One row of a match result chart. A header row has only a title, a text row shows txt instead
 * of a bar; desc means a lower value is better. idx is the row's place in the chart.
 */
public class PlayerResultBarsData implements Serializable {
    private String title;
    private String txt;
    private float max;
    private float current;
    private int position;
    private boolean desc;
    private int idx;
    private boolean header;
    private boolean txtBar;

    public PlayerResultBarsData() {
        title = "";
        txt = "";
        max = 0;
        current = 0;
        position = 0;
        desc = false;
        idx = 0;
        header = false;
        txtBar = false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isTxtBar() {
        return txtBar;
    }

    public void setTxtBar(boolean txtBar) {
        this.txtBar = txtBar;
    }
}
