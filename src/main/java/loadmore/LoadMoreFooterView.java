package loadmore;

/**
 * The load-more footer of the paged lists that name it so (voicemails, recordings, messages, DOD
 * pickers): the same spinner, retry line and end state as {@link CustomLoadMoreView}.
 */
public class LoadMoreFooterView extends CustomLoadMoreView {
}
