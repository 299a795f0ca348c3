package com.galsaza.model.alexa;

/** An Alexa language: its label, its code (en-US ...) and the question asked before switching. */
public class LanguageItem {
    public String label;
    public String code;
    public String prompt;

    public LanguageItem(String label, String code, String prompt) {
        this.label = label;
        this.code = code;
        this.prompt = prompt;
    }
}
