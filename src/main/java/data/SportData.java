/*
 * A node in a sport selection tree that also holds the views drawn for it: an id, a name, child
 * nodes, an optional parent link, and flags for selectable, selected and player. ConfigureItem
 * pushes the node's name and flags into its title and arrow views. It must run after those views
 * are set, and again after the flags change, to refresh them.
 */
package data;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.jalmevex.SportsMatch.R;

import java.util.ArrayList;
import java.util.List;

import views.CustomImageView;
import views.CustomTextView;

public class SportData {
    private int id;
    private String nome;
    private FrameLayout itemSport;
    private boolean isSelectable;
    private boolean isSelected;
    private LinearLayout frameListInner;
    private List<SportData> subItems;
    private CustomTextView txtTitle;
    private CustomImageView imgArrow;
    /**
     * Set only by callers; nothing here keeps the parent link in step with the parent's subItems
     * list.
     */
    private SportData parent;
    private boolean isPlayer;

    /**
     * The id starts at -1, so an unset node never matches a lookup for id 0. The flags not set
     * here default to false, and the view fields stay null until set.
     */
    public SportData() {
        id = -1;
        nome = "";
        subItems = new ArrayList<>();
        isPlayer = false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public FrameLayout getItemSport() {
        return itemSport;
    }

    public void setItemSport(FrameLayout itemSport) {
        this.itemSport = itemSport;
    }

    public boolean IsSelectable() {
        return isSelectable;
    }

    public void setIsSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
    }

    public boolean IsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public LinearLayout getFrameListInner() {
        return frameListInner;
    }

    public void setFrameListInner(LinearLayout frameListInner) {
        this.frameListInner = frameListInner;
    }

    public List<SportData> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<SportData> subItems) {
        this.subItems = subItems;
    }

    public CustomTextView getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(CustomTextView txtTitle) {
        this.txtTitle = txtTitle;
    }

    public CustomImageView getImgArrow() {
        return imgArrow;
    }

    public void setImgArrow(CustomImageView imgArrow) {
        this.imgArrow = imgArrow;
    }

    public SportData getParent() {
        return parent;
    }

    public void setParent(SportData parent) {
        this.parent = parent;
    }

    /**
     * Linear search over direct children only, returning the first match or null; deeper levels
     * are not searched. Throws NullPointerException after setSubItems(null), because getSubItems
     * does not recreate the list.
     */
    public SportData getSubItemById(int id) {
        for(SportData subItem : getSubItems()) {
            if(subItem.getId() == id) {
                return subItem;
            }
        }

        return null;
    }

    /**
     * Unlike in QuestionData, the null check matters here because setSubItems may store null.
     */
    public boolean hasSubItemsRegistered() {
        return getSubItems() != null && getSubItems().size() > 0;
    }

    /**
     * Each view is optional and is updated only when set, so a node with no views is left
     * unchanged.
     */
    public void ConfigureItem(Context context) {
        if(getTxtTitle() != null) {
            getTxtTitle().setText(getNome());
        }

        if(getImgArrow() != null) {
            // Selectable nodes show a correct or wrong icon by their selected flag; other nodes
            // show an up arrow when selected and a down arrow otherwise. For example, selectable
            // and not selected gives wrong_icon, while not selectable and selected gives arrow_u.
            getImgArrow().setDrawableId(ContextCompat.getDrawable(context, IsSelectable() ? IsSelected() ? R.drawable.correct_icon : R.drawable.wrong_icon : IsSelected() ? R.drawable.arrow_u : R.drawable.arrow_d));
            // Only non-selectable arrows get the dark gray tint. Selectable ones keep whatever
            // color the view already had, so making a node selectable later does not undo an
            // earlier tint.
            if(!IsSelectable()) {
                getImgArrow().setDrawableColor(ContextCompat.getColor(context, R.color.colorGrayDark));
            }
        }
    }

    public boolean isPlayer() {
        return isPlayer;
    }

    public void setIsPlayer(boolean isPlayer) {
        this.isPlayer = isPlayer;
    }
}
