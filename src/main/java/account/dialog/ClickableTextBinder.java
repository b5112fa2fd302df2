/*
 * Fills a TextView with agreement text from a ProtocolTextBuilder and makes its clickable spans
 * respond to taps.
 */
package account.dialog;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import account.agreement.ProtocolTextBuilder;

public class ClickableTextBinder {

    /**
     * 设置可点击的协议文本
     * 
     * @param textView      目标 TextView
     * @param textBuilder   协议文本构建器
     */
    public static void bindClickableText(TextView textView, ProtocolTextBuilder textBuilder) {
        // A transparent highlight stops a tapped span from showing a colored press background.
        textView.setHighlightColor(textView.getContext().getResources().getColor(android.R.color.transparent));
        Spanned spannedText = textBuilder.getAgreementText(textView.getContext());
        textView.setText(spannedText);
        // Without LinkMovementMethod, the clickable spans in the text would not receive touches.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
