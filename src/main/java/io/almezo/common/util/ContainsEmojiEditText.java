/*
 * An EditText that rejects inserted runs of text matching an emoji-range pattern. Before each
 * change it saves the current text. After a change that grows the text by two or more characters,
 * it checks the inserted part against the pattern. On a match it shows a toast, restores the saved
 * text and moves the cursor to the end. The resetText flag makes the watcher skip the change
 * caused by its own setText.
 */
package io.almezo.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 限制输入emoji表情的EditText
 */
public class ContainsEmojiEditText extends EditText {
    /**
     * Snapshot of the text taken before the current change, and restored when the inserted part
     * matches the pattern.
     */
    private String inputAfterText;

    private Context mContext;
    /**
    * 匹配emoji等被拒绝字符的正则
    */
    private static String NOT_EMOJI = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ud83e\udd00-\ud83e\uddff]|[\u2300-\u23ff]|[\u2500-\u25ff]|[\u2100-\u21ff]|[\u00a9\u00ae]|[\u2b00-\u2bff]|[\u2d06]|[\u3030]";

    /**
     * 是否重置了EditText的内容
     */
    private boolean resetText;

    public ContainsEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initEditText();
    }

    /**
     * 监听并拒绝输入emoji表情
     */
    private void initEditText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                    // inputAfterText也就改变了，那么表情过滤就失败了
                    inputAfterText = charSequence.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!resetText) {
                    // Only changes that add at least two characters are checked. A single
                    // surrogate pair, for example, adds 2. Deletions and single-character inserts
                    // are skipped.
                    if (count - before >= 2) {//表情符号的字符长度最短为2
                        // For a plain insert, before is 0, so the range is exactly the new
                        // characters. For example, inserting 2 characters at index 5 gives indexes
                        // 5 to 7. When text is replaced, the range starts before characters past
                        // start.
                        CharSequence input = charSequence.subSequence(before + start, start + count);
                        if (isEmote(input.toString())) {
                            // The flag is set before setText so the nested callbacks that setText
                            // triggers skip the save and the check. The nested onTextChanged then
                            // clears the flag.
                            resetText = true;
                            ToastUtil.toast(mContext, "不支持输入Emoji表情符号");
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            setText(inputAfterText);
                            CharSequence text = getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }

                } else {
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });}

    /**
    * 判断字符串中是否包含emoji
     *
     * @param source 需要判断的字符串
     * true  包含
     * false 不包含
     */
    public static boolean isEmote(String source) {
        // The pattern is compiled on every call. It matches if any single character anywhere in
        // source falls in one of the ranges.
        Pattern pattern = Pattern.compile(NOT_EMOJI, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(source);
        return matcher.find();
    }

    private int cursorPos;
}
