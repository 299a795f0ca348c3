/*
 * Receives the Alexa language that the user chose and then confirmed.
 */
package com.galsaza.view.dialog;

import com.galsaza.model.alexa.LanguageItem;

public interface LanguageSelectListener {
    void onLanguageSelected(LanguageItem languageItem);
}
