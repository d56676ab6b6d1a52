/*
 * getItemViewType returns the message's own type, which onCreateViewHolder maps to one of three
 * layouts. One holder class looks up every id in whichever layout was inflated. onBindViewHolder
 * sends AI messages to bindAnswer and handles both user layouts itself. The adapter stores the
 * caller's list reference and reads it on every call, so the item count and contents follow
 * whatever that list holds at the time.
 */
package welvevik;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;
import com.fenvorix.spk.doubao.bean.ChatMessage;
import com.fenvorix.spk.utils.MarkdownLatexRenderer;

import java.util.List;

/**
 * The chat bubbles of ChatActivity, one view type per ChatMessage type: the user's text (0), the AI's answer (1,
 * "thinking" dots while it loads, then the answer rendered as Markdown with formulas, copy / regenerate / share) and
 * the user's images with optional text (2, a tap previews an image).
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageHolder> {

    /**
     * Callbacks for bubble taps. Regenerate and share receive the adapter position read at click
     * time, copy receives the text itself, and preview receives the image path.
     */
    public interface ActionListener {
        void onRegenerate(int position);

        void onCopy(String text);

        void onImagePreview(String imagePath);

        void onShare(int position);
    }

    public final Context context;
    public final List<ChatMessage> messages;
    public final ActionListener listener;

    public ChatAdapter(Context context, List<ChatMessage> messages, ActionListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the message type as the view type means RecyclerView only recycles a holder into a
        // message of the same type, so a holder never sees a layout it was not built for.
        return messages.get(position).getType();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_AI_TEXT and TYPE_USER_MIX get their own layouts; any other type falls through to
        // item_ai_chat_user.
        int layout = viewType == ChatMessage.TYPE_AI_TEXT ? R.layout.item_ai_chat_answer
                : viewType == ChatMessage.TYPE_USER_MIX ? R.layout.item_ai_chat_images : R.layout.item_ai_chat_user;
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        ChatMessage msg = messages.get(position);
        // AI answers return early, so the user-bubble code below never touches the AI-only views.
        if (msg.getType() == ChatMessage.TYPE_AI_TEXT) {
            bindAnswer(holder, msg);
            return;
        }
        // Text is hidden when empty, so a message with only images shows no blank text bubble.
        holder.userText.setText(msg.getContent());
        holder.userText.setVisibility(TextUtils.isEmpty(msg.getContent()) ? View.GONE : View.VISIBLE);
        // Only a layout containing llUserImages gives a non-null container; otherwise findViewById
        // returned null and image handling is skipped.
        if (holder.images != null) {
            // Recycled holders still hold the previous message's thumbnails, so those are removed
            // before this message's images are added.
            holder.images.removeAllViews();
            // Thumbnails are 72dp squares converted to pixels. At density 3 this gives 216px, and
            // the start margin size/12 is 18px (6dp).
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            for (String path : msg.getImageList()) {
                ImageView image = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMarginStart(size / 12);
                image.setLayoutParams(lp);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundResource(R.drawable.bg_view_5);
                // Glide loads each image asynchronously into its own new ImageView, so every image
                // gets its own request.
                Glide.with(context).load(path).into(image);
                // The lambda captures this loop's path, so each thumbnail previews its own image.
                image.setOnClickListener(v -> listener.onImagePreview(path));
                holder.images.addView(image);
            }
        }
    }

    private void bindAnswer(MessageHolder holder, ChatMessage msg) {
        View[] dots = {holder.dot1, holder.dot2, holder.dot3};
        if (msg.isLoading()) {
            holder.loadingDots.setVisibility(View.VISIBLE);
            holder.aiText.setVisibility(View.GONE);
            holder.actions.setVisibility(View.GONE);
            // Each dot fades between full and 20% alpha over 400ms, reversing forever. Start
            // offsets of 0, 150 and 300ms make the three dots pulse one after another.
            for (int i = 0; i < dots.length; i++) {
                Animation blink = new AlphaAnimation(1f, 0.2f);
                blink.setDuration(400);
                blink.setStartOffset(i * 150L);
                blink.setRepeatMode(Animation.REVERSE);
                blink.setRepeatCount(Animation.INFINITE);
                dots[i].startAnimation(blink);
            }
            return;
        }
        // A recycled holder may still be blinking from a loading message, so the animations are
        // cleared before the answer is shown.
        for (View dot : dots) {
            dot.clearAnimation();
        }
        holder.loadingDots.setVisibility(View.GONE);
        holder.aiText.setVisibility(View.VISIBLE);
        // The displayed content is rendered as Markdown with formulas into aiText, replacing
        // whatever a recycled holder showed before.
        MarkdownLatexRenderer.getInstance(context).renderMarkdown(holder.aiText, msg.getContent());
        holder.actions.setVisibility(View.VISIBLE);
        // Copy prefers the raw content when it is non-empty and otherwise falls back to the
        // displayed content.
        holder.copy.setOnClickListener(v -> listener.onCopy(
                !TextUtils.isEmpty(msg.getRawContent()) ? msg.getRawContent() : msg.getContent()));
        // The position is read at click time rather than captured at bind, so it stays correct
        // after items above are inserted or removed. It is RecyclerView.NO_POSITION when the
        // holder is no longer bound.
        holder.regenerate.setOnClickListener(v -> listener.onRegenerate(holder.getBindingAdapterPosition()));
        holder.share.setOnClickListener(v -> listener.onShare(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * One holder type serves all three layouts. Ids missing from the inflated layout leave their
     * fields null, so bind code may only use the fields that belong to that view type.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        public TextView userText;
        public LinearLayout images;
        public View loadingDots, dot1, dot2, dot3, actions, copy, regenerate, share;
        public TextView aiText;

        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            userText = itemView.findViewById(R.id.tvUserContent);
            images = itemView.findViewById(R.id.llUserImages);
            loadingDots = itemView.findViewById(R.id.loadingDots);
            dot1 = itemView.findViewById(R.id.dot1);
            dot2 = itemView.findViewById(R.id.dot2);
            dot3 = itemView.findViewById(R.id.dot3);
            aiText = itemView.findViewById(R.id.tvAiContent);
            actions = itemView.findViewById(R.id.layoutAiActions);
            copy = itemView.findViewById(R.id.tvCopy);
            regenerate = itemView.findViewById(R.id.tvRegenerate);
            share = itemView.findViewById(R.id.tvShare);
        }
    }
}
