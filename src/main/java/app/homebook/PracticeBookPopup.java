/*
 * Lists textbooks in a bottom sheet so the user can pick one, with the current one marked. show()
 * sizes the sheet from the number of books, then shows either an empty-state text or a BookAdapter
 * list. Row taps go to onBookClicked, which forwards the book to the listener and closes the
 * sheet. The adapter highlights the row that isSameBook matches against selectedBook, comparing
 * bookId first and falling back to id.
 */
package app.homebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvorix.spk.R;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PracticeBookPopup {
     public final Context context;
     public final String grade;
     public final List<BookTreeInfo> books;
     public final BookTreeInfo selectedBook;
     public BottomSheetDialog dialog;
     public final OnBookSelectedListener listener;


    public interface OnBookSelectedListener {

        void onSelected(BookTreeInfo bookTreeInfo);
    }

    public PracticeBookPopup(Context context, String grade, List<BookTreeInfo> books, BookTreeInfo selectedBook, OnBookSelectedListener listener) {
        this.context = context;
        this.grade = grade;
        // A null list becomes empty, so the size and isEmpty checks in show() need no null test.
        this.books = books == null ? new ArrayList<>() : books;
        this.selectedBook = selectedBook;
        this.listener = listener;
    }


    public void show() {

        try {
            BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.AppSheetStyle);
            dialog = sheetDialog;
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.popup_practice_book_picker, null);
            TextView title = root.findViewById(R.id.tv_title);
            TextView close = root.findViewById(R.id.tv_close);

            RecyclerView recyclerView = root.findViewById(R.id.rv_book);
            TextView emptyText = root.findViewById(R.id.tv_empty);

            // With no grade, the title says the grade is fixed and only the textbook can be
            // switched. Otherwise it shows the current grade.
            title.setText(TextUtils.isEmpty(grade) ? "年级固定，仅可切换教材" : "当前年级：" + grade);

            close.setOnClickListener(this::onCloseClicked);

            // Example at 2000 px height and density 3: fixed is 800 and the cap is 1333. With a 60
            // px title, 3 books estimate 168+60+30+468 = 726 and keep 800. 10 books estimate 1818
            // and are capped at 1333.
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            int fixedHeight = (int) (screenHeight * 0.4f);
            int maxAutoHeight = (int) (fixedHeight * 1.6666667f);

            int targetHeight = fixedHeight;
            if (!books.isEmpty()) {
                // The title is measured before it is attached, at the screen width minus 40dp, so
                // a wrapped title adds to the estimate.
                int titleHeight = measureHeight(title, context.getResources().getDisplayMetrics().widthPixels - dpToPx(40));
                int recyclerArea = dpToPx(56) + titleHeight + dpToPx(10) + books.size() * dpToPx(52);
                if (recyclerArea > fixedHeight) {
                    targetHeight = Math.min(recyclerArea, maxAutoHeight);
                }
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);

            root.setLayoutParams(params);

            sheetDialog.setContentView(root);
            sheetDialog.getBehavior().setPeekHeight(targetHeight);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));


            // In the empty case no adapter is set; only the empty text is visible.
            if (books.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setAdapter(new BookAdapter(books, selectedBook, this::onBookClicked));
            }
            sheetDialog.show();
        } catch (Exception ex) {
            LogUtils.logInfo("SPK_ERROR", "PracticeBookPopup show error: " + ex.getMessage());
        }

    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public final void onCloseClicked(View v) {

        dismiss();

    }

    public final void onBookClicked(BookTreeInfo bookTreeModel) {

        if (listener != null) {
            listener.onSelected(bookTreeModel);
        }
        dismiss();
    }


    /**
     * Rounds to the nearest pixel. Example: at density 2.75, 52dp gives 143 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Exact width with unlimited height, so the measured height counts every line the text wraps
     * to.
     */
    public final int measureHeight(View view, int widthPixels) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        return view.getMeasuredHeight();
    }


    public static class BookAdapter extends RecyclerView.Adapter<PracticeBookPopup.BookAdapter.BookViewHolder> {
        public final List<BookTreeInfo> books;
        public final BookTreeInfo selectedBook;
        public final OnBookClickListener listener;

        public interface OnBookClickListener {
            void onClick(BookTreeInfo bookTreeModel);
        }


        public BookAdapter(List<BookTreeInfo> books, BookTreeInfo selectedBook, OnBookClickListener listener) {
            this.books = books;
            this.selectedBook = selectedBook;
            this.listener = listener;
        }


        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_practice_book_picker, parent, false);
            return new BookViewHolder(view);


        }


        @Override
        public void onBindViewHolder(BookViewHolder holder, int position) {

            BookTreeInfo book = books.get(position);
            holder.titleView.setText(book.getName());
            // Selection is judged at bind time against the fixed selectedBook. Taps do not move
            // the highlight because the sheet closes.
            boolean selected = isSameBook(book, selectedBook);
            holder.titleView.setTextColor(holder.titleView.getContext().getColor(selected ? R.color.theme_primary : R.color.color_4f));
            holder.titleView.getPaint().setFakeBoldText(selected);
            holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            // The click listener is reset on each bind because holders are recycled across
            // positions.
            holder.itemView.setOnClickListener(view -> this.onItemClicked(book, view));

        }


        /**
         * show() passes this::onBookClicked as the listener.
         */
        public final void onItemClicked(BookTreeInfo book, View view) {
            listener.onClick(book);
        }

        /**
         * A null side never matches, and the same object always does. Otherwise each side uses
         * bookId, or id when bookId is empty. An empty left id never matches, so two books with no
         * ids are not treated as the same.
         */
        public final boolean isSameBook(BookTreeInfo left, BookTreeInfo right) {
            if (left == null || right == null) {
                return false;
            }
            if (left == right) {
                return true;
            }
            String leftId = !TextUtils.isEmpty(left.getBookId()) ? left.getBookId() : left.getId();
            String rightId = !TextUtils.isEmpty(right.getBookId()) ? right.getBookId() : right.getId();
            return !TextUtils.isEmpty(leftId) && leftId.equals(rightId);
        }

        @Override
        public int getItemCount() {
            return this.books.size();
        }


        public static class BookViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView checkView;

            public BookViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tv_book_title);
                checkView = itemView.findViewById(R.id.tv_book_check);
            }
        }
    }
}
