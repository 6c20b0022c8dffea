/*
 * Fragment showing a paged list of active conversations. Pull to refresh runs refresh, which
 * resets the cursor and replaces the shared conversations list. The adapter's load-more hook runs
 * loadMore, which fetches the page after the last row's message id and appends it. Both tasks
 * re-sort and flag the final row through sortAndMarkLast, then hand the adapter a copy so its diff
 * callback can compare old and new rows. Row taps and the search toolbar tap are forwarded to
 * listeners set by the host.
 */
package com.jaltalin.linkus.message.forward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewbinding.ViewBinding;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.databinding.FragmentForwaedListBinding;
import com.jaltalin.linkus.libs.base.BaseTabBindingFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.model.ResultModel;

import app.call.ConversationManager;

import loadmore.LoadMoreFooterView;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ForwardListFragment extends BaseTabBindingFragment<FragmentForwaedListBinding>{
    private ForwardMessageListAdapter adapter;
    /**
     * Master list of loaded rows, locked on the fragment by refresh, by loadMore's background step
     * and by sortAndMarkLast. The adapter only ever receives copies of it.
     */
    private final List<ConversationVo> conversations = new ArrayList<>();
    /**
     * Non-null while a refresh is running. refresh starts a task only when this is null, so
     * repeated pulls never overlap.
     */
    private BackgroundTask<Void, Void, ResultModel> refreshTask;
    /**
     * Paging cursor, passed as the last query argument. 0 asks for the first page; otherwise it
     * holds the last row's last message id.
     */
    private int lastMsgId = 0;
    private OnItemClickListener itemClickListener = null;
    /**
     * findView copies this onto the search toolbar once, so it must be set before the view is
     * built.
     */
    private NoDoubleClickListener searchClickListener;
    private List<ConversationVo> newItems;
    /**
     * Single-flight guard for paging, working like refreshTask.
     */
    private BackgroundTask<Void, Void, ResultModel> loadMoreTask;


    @Override
    public void findView(View v) {
        getBinding().llSearchToolbar.setOnClickListener(searchClickListener);
        setupSwipeRefresh();
        setupList();

        // The wrapper reads itemClickListener on each tap, so the host may set or replace it after
        // the view is built.
        adapter.setOnItemClickListener((adapter, view, i) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapter, view, i);
            }
        });
        adapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);

    }

    private void refresh() {
        if (refreshTask == null) {
            refreshTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // Resetting the cursor makes every refresh fetch the first page again, even
                    // after paging.
                    lastMsgId = 0;
                    // The first argument, 20, is the page size; the row-count checks below compare
                    // against the same number.
                    return ConversationManager.getInstance().queryActiveConversations(20, 2, 0, lastMsgId);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    super.onPostExecute(resultModel);
                    // Cleared first so the next pull can start a new task.
                    refreshTask = null;
                    getBinding().swipe.v0();
                    if (null != resultModel) {
                        if (resultModel.isSuccess()) {
                            // Clearing, filling and sorting happen under the same lock that
                            // loadMore's background step uses to read the final row.
                            synchronized (ForwardListFragment.this) {
                                conversations.clear();
                                if (resultModel.getObject() != null) {
                                    conversations.addAll((List<ConversationVo>) resultModel.getObject());
                                }
                                sortAndMarkLast();
                            }
                            // A copy is passed so later edits to conversations do not change the
                            // list the adapter diffs against.
                            adapter.setDiffNewData((List<ConversationVo>) CollectionUtils.copy(conversations));
                            if (CollectionUtils.isNotEmpty(conversations)) {
                                // Fewer than 20 rows means the first page was partial, so paging
                                // ends. Example: 12 rows end load-more, while 20 rows leave it
                                // open.
                                if (conversations.size() < 20) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                } else {
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                showEmptyView();
                            }
                        } else {
                            // On failure, the server code is mapped to a string resource and shown
                            // as a toast, and the current list stays as it was.
                            int res = ConversationManager.getInstance().errorToStringRes(resultModel.getCode());
                            showToast(res);
                        }

                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    getBinding().swipe.v0();
                    refreshTask = null;
                }
            };
            refreshTask.execute();
        }
    }

    private void setupSwipeRefresh() {
        getBinding().swipe.setOnRefreshListener(new me.dkzwm.widget.srl.a_2() {
            @Override
            public void b() {
                refresh();
            }
        });
    }

    private void setupList() {
        adapter = new ForwardMessageListAdapter();
        getBinding().rv.setAdapter(adapter);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());

        // Rows match by id. They count as unchanged only if avatar, name, user number and the last
        // flag all match, so when the last flag moves, both the old and the new final rows rebind
        // and their divider updates.
        adapter.setDiffCallback(new DiffUtil.ItemCallback<ConversationVo>() {
            @Override
            public boolean areItemsTheSame(@NonNull ConversationVo oldItem, @NonNull ConversationVo newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull ConversationVo oldItem, @NonNull ConversationVo newItem) {
                return Objects.equals(oldItem.getTo_user().getAvatar(), newItem.getTo_user().getAvatar()) &&
                        Objects.equals(oldItem.getTo_user().getName(), newItem.getTo_user().getName()) &&
                        Objects.equals(oldItem.getTo_user().getUser_no(), newItem.getTo_user().getUser_no()) && Objects.equals(oldItem.isLast(), newItem.isLast());
            }

        });

    }

    private void scrollToTop() {
        getBinding().rv.scrollToPosition(0);
    }

    private void loadMore() {
        if (loadMoreTask == null) {
            loadMoreTask = new BackgroundTask<Void, Void, ResultModel>() {
                @Override
                protected ResultModel doInBackground(Void... voids) {
                    // Under the lock, the cursor takes the last message id of the current final
                    // row. With an empty list, the previous cursor is kept.
                    synchronized (ForwardListFragment.this) {
                        int lastPosition = conversations.size();
                        if (lastPosition > 0) {
                            lastMsgId = conversations.get(lastPosition - 1).getLast_msg_id();
                        }
                    }
                    return ConversationManager.getInstance().queryActiveConversations(20, 2, 0, lastMsgId);
                }

                @Override
                protected void onPostExecute(ResultModel resultModel) {
                    loadMoreTask = null;
                    // Only code 0 counts as success here; any other code marks the load as failed.
                    if (resultModel.getCode() == 0) {
                        newItems = new ArrayList<>();
                        if (resultModel.getObject() != null) {
                            newItems = (List<ConversationVo>) resultModel.getObject();
                        }

                        // New rows are appended and then the whole list is re-sorted, so paged
                        // rows can land anywhere, not only at the bottom.
                        if (CollectionUtils.isNotEmpty(newItems)) {
                            conversations.addAll(newItems);
                            sortAndMarkLast();
                            adapter.setDiffNewData((List<ConversationVo>) CollectionUtils.copy(conversations));
                            if (newItems.size() < 20) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    } else {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                    super.onPostExecute(resultModel);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    loadMoreTask = null;
                }
            };
            loadMoreTask.execute();
        }
    }

    public static ForwardListFragment newInstance() {
        ForwardListFragment fragment = new ForwardListFragment();
        return fragment;
    }


    @Override
    public ViewBinding onCreateViewBinding() {
        return FragmentForwaedListBinding.inflate(getLayoutInflater());
    }

    private void scrollToTopDelayed() {
        // This 500 ms timer runs independently of when the refresh task completes.
        getBinding().rv.postDelayed(() -> {
            scrollToTop();

        }, 500);
    }

    // Reverse the natural order, then flag the final entry as last
    private synchronized void sortAndMarkLast() {
        // Sorting and then reversing leaves the rows in descending compareTo order. The method is
        // synchronized on the fragment, the same monitor the tasks lock.
        Collections.sort(conversations);
        Collections.reverse(conversations);
        int size = conversations.size();
        if (size > 0) {
            // Every other row is reset first, so a row that was last before new data arrived loses
            // the flag. Example: with 3 rows, indexes 0 and 1 get false and index 2 gets true.
            for (int i = 0; i < size - 1; i++) {
                conversations.get(i).setLast(false);
            }
            conversations.get(size - 1).setLast(true);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // When the adapter already has rows, resuming refreshes them and scrolls back to the top.
        // An empty adapter takes the other branch and does not call refresh directly.
        if (adapter.getData().size() == 0) {
            getBinding().swipe.g(false);
        } else {
            refresh();
            scrollToTopDelayed();
        }
    }

    public void setSearchClickListener(NoDoubleClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View showEmptyView() {
        // The text joins two string resources with a blank line between them, and a dedicated
        // image replaces the base fragment's default.
        View emptyView = stateView.o();
        TextView tv_message = emptyView.findViewById(R.id.tv_message);
        ImageView iv_state = emptyView.findViewById(R.id.iv_state);
        tv_message.setText(getString(R.string.im_defaultpage) + "\n\n" + getString(R.string.im_defaultpage2));
        iv_state.setImageResource(R.drawable.default_page_im);
        return emptyView;
    }
}
