package interfaces;

import android.widget.ImageView;

import data.CuriosityData;

import views.CustomTextView;
import views.RoundImageView;

/**
 * Told when the user taps a curiosity card, with the card's views so that it can be turned.
 */
public interface ICuriositySelection {
    void OnCuriositySelected(CuriosityData curiosityData, RoundImageView bg, CustomTextView txtCuriosity, ImageView civIcon);
}
