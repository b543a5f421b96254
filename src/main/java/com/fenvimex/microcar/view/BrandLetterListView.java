package com.fenvimex.microcar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 品牌列表的字母索引条: 和 LetterListView 相同, 只是没有 "定" (品牌没有定位行)。
 */
public class BrandLetterListView extends LetterListView {
    private static final String[] LETTERS = {"热", "全", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public BrandLetterListView(Context context) {
        super(context);
    }

    public BrandLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandLetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String[] getLetters() {
        return LETTERS;
    }
}
