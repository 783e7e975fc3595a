/*
 * Shows one message thread and lets the user reply. onCreate takes the MessageItem from the
 * intent, marks it read in the MessageManager and reports that back as the activity result.
 * loadData fetches the thread's messages using the header's session key, and createContentView
 * builds the list and reply bar or closes the page when there is nothing to show. Sending runs a
 * MessageSender on its own thread, and the static accessors give it and other helpers the item,
 * messages, adapter and input field.
 */
package cn.ralrenex.market.gui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import unnamed.BottomBar;
import unnamed.ClickLogger;
import unnamed.DialogHelper;
import unnamed.DialogKeyListener;
import unnamed.HistoryRequest;
import unnamed.MessageDetailAdapter;
import unnamed.MessageItem;
import unnamed.MessageManager;
import unnamed.MessageSender;

public class GoMessageDetailActivity extends GoMessageActivity implements android.view.View.OnClickListener {
    private ListView messageList;
    private EditText inputView;
    private Button sendButton;
    private MessageItem messageItem;
    private List messages;
    private MessageDetailAdapter messageAdapter;
    private Dialog keyDialog;
    /**
     * Separate from the parent's private field of the same name; this one is set in onCreate.
     */
    MessageManager messageManager;

    public static MessageItem getMessageItem(GoMessageDetailActivity activity) {
        return activity.messageItem;
    }

    public static List getMessages(GoMessageDetailActivity activity) {
        return activity.messages;
    }

    public static MessageDetailAdapter getMessageAdapter(GoMessageDetailActivity activity) {
        return activity.messageAdapter;
    }

    public static EditText getInputView(GoMessageDetailActivity activity) {
        return activity.inputView;
    }

    @Override
    public int loadData(HistoryRequest request) {
        if (messageItem != null) {
            // With no MessageItem the list stays null, which makes createContentView close the
            // page.
            messages = dataSource.getMessages(headerView.getSessionKey(), messageItem.getId());
        }
        return 1;
    }

    @Override
    public int getPageId() {
        return 0xc00000;
    }

    @Override
    public View createContentView() {
        RelativeLayout contentView = (RelativeLayout) inflater.inflate(2130903064, null);
        // A missing or empty thread ends the page with a long toast and returns no content view.
        if (messages == null || messages.size() == 0) {
            finish();
            showToast(2131296594, Toast.LENGTH_LONG);
            return null;
        }
        sendButton = (Button) contentView.findViewById(2131493004);
        sendButton.setOnClickListener(this);
        inputView = (EditText) contentView.findViewById(2131493005);
        messageList = new BottomBar(this);
        messageList.setBackgroundDrawable(loadDrawable(2130837538));
        // The normal transcript mode keeps the list scrolled to the newest message when new items arrive.
        messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        messageAdapter = new MessageDetailAdapter(this, messages, messageItem);
        messageList.setAdapter(messageAdapter);
        messageList.requestFocus();
        LinearLayout listContainer = (LinearLayout) contentView.findViewById(2131493006);
        RelativeLayout replyBar = (RelativeLayout) contentView.findViewById(2131493003);
        // A reply flag of 0 hides the reply bar, which leaves the thread read-only.
        if (messageItem != null && messageItem.getReplyFlag() == 0) {
            replyBar.setVisibility(View.GONE);
        }
        listContainer.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        DialogHelper.attachFooter(this, listContainer, messageAdapter.getCount());
        return contentView;
    }

    @Override
    public void onContentCreated() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131493004:
                ClickLogger.logClick(0xc00001);
                String text = inputView.getText().toString();
                // Blank or whitespace-only input does nothing.
                if (text != null && text.trim().length() != 0) {
                    // The limit is checked on the untrimmed text: 140 characters are sent, while
                    // 141 show a warning toast and send nothing.
                    if (text.length() > 140) {
                        showToast(2131296590, Toast.LENGTH_LONG);
                        return;
                    } else {
                        // The progress indicator is shown before the sender thread starts, and the
                        // MessageSender gets the referrer and the text as read here.
                        showProgress(2131296682, 2131361802);
                        String referrer = ClickLogger.getReferrer();
                        (new Thread(new MessageSender(this, referrer, text))).start();
                        return;
                    }
                }
                break;

            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The item is read before super.onCreate, so it is already set when the base-class setup
        // runs.
        messageItem = (MessageItem) getIntent().getParcelableExtra("MSG_ITEM");
        super.onCreate(bundle);
        messageManager = MessageManager.getInstance(this);
        // Only an item still in the unread list is updated. It is flagged read, then removed and
        // re-added so the stored copy carries the new flag, and the list is saved.
        if (messageManager.getUnreadMessages().contains(messageItem)) {
            messageItem.setUnreadFlag(0);
            messageManager.removeMessage(messageItem);
            messageManager.addMessage(messageItem);
            messageManager.save();
            // The MSG_ITEM extra is what GoMessageActivity.onActivityResult checks before it
            // reloads its list.
            setResult(2, (new Intent()).putExtra("MSG_ITEM", true));
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // A previous key dialog is dismissed before a new one replaces it in the field.
                if (keyDialog != null) {
                    keyDialog.dismiss();
                }
                keyDialog = new Dialog(this, 0x1030010);
                View view = inflater.inflate(2130903073, null);
                keyDialog.setContentView(view);
                RelativeLayout dialogLayout = (RelativeLayout) view.findViewById(2131493021);
                dialogLayout.setBackgroundColor(getContext().getResources().getColor(2131165273));
                keyDialog.setOnKeyListener(new DialogKeyListener(this));
                dialog = keyDialog;
                break;

            default:
                // Any other id goes to the inherited dialog handling.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
