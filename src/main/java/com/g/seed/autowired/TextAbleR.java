package com.g.seed.autowired;

import android.text.Spanned;

/**
 * Value holder pairing an expression with content in one of two forms, a Spanned or a plain
 * String. Each constructor fills only its own form, leaving the other null until its setter runs.
 */
public class TextAbleR {
    Spanned content;
    String expression;
    String strContent;

    public TextAbleR(Spanned content, String expression) {
        this.content = content;
        this.expression = expression;
    }

    public TextAbleR(String content, String expression) {
        this.strContent = content;
        this.expression = expression;

    }

    /**
     * Null when the object was built through the String constructor.
     */
    public Spanned getContent() {
        return content;
    }

    public void setContent(Spanned content) {
        this.content = content;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }
}
