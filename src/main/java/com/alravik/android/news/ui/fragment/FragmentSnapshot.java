/*
 * Displays one snapshot in page or quick-question mode, chosen by the qqOnlyMode argument, and
 * shows one of three states: voting controls, a progress bar or results. onCreateView builds the
 * mode's widgets, onStart picks the state from votingResponse and the voted set in
 * PreferencesManager, and both the vote and the results fetch end in resultsListener, which stores
 * and renders the response. activeRequest holds the one request in flight and is cancelled in
 * onStop. The host activity must implement FragmentSnapshotsListener and
 * FragmentDialogError.ErrorDialogFragmentListener, as both are cast from getActivity.
 */
package com.alravik.android.news.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ImageRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.articles.entities.ImageResizeType;
import com.alravik.android.content.news.snapshots.entities.SnapShotQuestion;
import com.alravik.android.content.news.snapshots.entities.Snapshot;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.StyledNetworkImageView;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.Set;

/**
 * One snapshot (reader poll). In page mode it shows the image, the chatter and the question, with
 * a Vote button that asks the activity for the quick-question panel; once voted it shows the
 * results. In quick-question mode (the panel) it shows the question and its answers, sends the
 * chosen answer and shows the results that come back.
 */
public class FragmentSnapshot extends BaseFragment {

    /**
     * Callbacks to the host: the page asks for the panel, the panel asks to close, and a
     * successful vote is reported with its results.
     */
    public interface FragmentSnapshotsListener {
        void onVoteButtonClicked(NavModule section, Snapshot snapshot, SnapShotQuestion votingResponse, boolean qqOnlyMode);

        void onCloseButtonClicked();

        void onVoted(Snapshot snapshot, SnapShotQuestion votingResponse, boolean outOfQQMode);
    }

    /**
     * The size given to the image loader this page creates: 2 × 1024 × 1024 = 2,097,152.
     */
    private static final long IMAGE_CACHE_SIZE = 2L * 1024L * 1024L;

    private NavModule section;
    private Snapshot snapshot;
    /**
     * The results last shown or received; non-null means the results view, and it is saved across
     * recreation.
     */
    private SnapShotQuestion votingResponse;
    private boolean qqOnlyMode;
    /**
     * The one fetch or vote in flight, cleared when it answers or when the fragment stops.
     */
    private CancelableRequest activeRequest;

    private RadioGroup radioGroupAnswers;
    private Button buttonVote;
    private LinearLayout resultsContainer;
    private ProgressBar progressBar;

    public static FragmentSnapshot newInstance(NavModule section, Snapshot snapshot, SnapShotQuestion votingResponse, boolean qqOnlyMode) {
        Bundle args = new Bundle();
        args.putSerializable(StringTags.SECTIONSERIALIZED, section);
        args.putSerializable(StringTags.SNAPSHOT, snapshot);
        args.putSerializable(StringTags.VOTINGRESPONSE, votingResponse);
        args.putBoolean(StringTags.QUICKQUESTION, qqOnlyMode);
        FragmentSnapshot fragment = new FragmentSnapshot();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = (NavModule) getArguments().getSerializable(StringTags.SECTIONSERIALIZED);
        snapshot = (Snapshot) getArguments().getSerializable(StringTags.SNAPSHOT);
        votingResponse = (SnapShotQuestion) getArguments().getSerializable(StringTags.VOTINGRESPONSE);
        qqOnlyMode = getArguments().getBoolean(StringTags.QUICKQUESTION);
        // A response saved after a vote wins over the one in the arguments.
        if (savedInstanceState != null && savedInstanceState.getSerializable(StringTags.VOTINGRESPONSE) != null) {
            votingResponse = (SnapShotQuestion) savedInstanceState.getSerializable(StringTags.VOTINGRESPONSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snapshot, container, false);
        radioGroupAnswers = (RadioGroup) view.findViewById(R.id.radioGroupAnswers);
        buttonVote = (Button) view.findViewById(R.id.buttonVote);
        resultsContainer = (LinearLayout) view.findViewById(R.id.resultsContainer);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ((TextView) view.findViewById(R.id.textViewQuestion)).setText(snapshot.getQuickQuestion());

        Button buttonClose = (Button) view.findViewById(R.id.buttonClose);
        StyledNetworkImageView image = (StyledNetworkImageView) view.findViewById(R.id.imageViewSnapshot);
        TextView chatter = (TextView) view.findViewById(R.id.textViewChatter);
        TextView credit = (TextView) view.findViewById(R.id.textViewCredit);
        if (qqOnlyMode) {
            image.setVisibility(View.GONE);
            chatter.setVisibility(View.GONE);
            credit.setVisibility(View.GONE);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener().onCloseButtonClicked();
                }
            });
            // One radio button per answer; its id is the answer's index.
            for (int i = 0; i < snapshot.getAnswers().size(); i++) {
                RadioButton answer = (RadioButton) inflater.inflate(R.layout.snapshot_answer, radioGroupAnswers, false);
                answer.setId(i);
                answer.setText(snapshot.getAnswers().get(i).getValue());
                radioGroupAnswers.addView(answer);
            }
        } else {
            buttonClose.setVisibility(View.GONE);
            image.setImageLoader(ImageRetriever.createImageLoader(IMAGE_CACHE_SIZE));
            image.setImageUrl(snapshot.getImageUrl(), ImageResizeType.NONE);
            chatter.setText(snapshot.getChatter());
            credit.setText(snapshot.getCredit());
            // Credit text is set but shown only when the snapshot says it has one.
            credit.setVisibility(snapshot.hasCredit() ? View.VISIBLE : View.GONE);
        }
        buttonVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In page mode the tap only asks the host to open the panel, passing the current
                // response; the panel itself sends the vote.
                if (qqOnlyMode) {
                    vote();
                } else {
                    getListener().onVoteButtonClicked(section, snapshot, votingResponse, qqOnlyMode);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A known response shows at once without a request.
        if (votingResponse != null) {
            showResults(votingResponse);
        } else if (hasVoted()) {
            // Voted earlier: the current results are fetched.
            showLoading();
            activeRequest = UsatContent.getSnapShotResults(UrlProducer.getSnapshotResultsUrl(snapshot.getQuickQuestionId()), resultsListener);
        } else {
            progressBar.setVisibility(View.GONE);
            resultsContainer.setVisibility(View.GONE);
            // Answers show only in the panel; the page shows just the Vote button.
            radioGroupAnswers.setVisibility(qqOnlyMode ? View.VISIBLE : View.GONE);
            buttonVote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stopped fragment drops its request, and the next onStart decides again what to show.
        if (activeRequest != null) {
            activeRequest.cancel();
            activeRequest = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps received results across recreation; null is saved when none arrived.
        outState.putSerializable(StringTags.VOTINGRESPONSE, votingResponse);
    }

    private boolean hasVoted() {
        // Voted ids are kept per section; the answer is whether this question's id is in that set.
        Set<String> voted = PreferencesManager.getVotedSnapshots(getActivity().getApplicationContext(), snapshot.getSection());
        return voted.contains(snapshot.getQuickQuestionId());
    }

    private void vote() {
        int checked = radioGroupAnswers.getCheckedRadioButtonId();
        // With no answer checked the id is -1 and nothing is sent.
        if (checked < 0) {
            return;
        }
        showLoading();
        // The checked button's id is the answer's index, which maps it back to the answer id sent
        // in the URL.
        int answerId = snapshot.getAnswers().get(checked).getId();
        activeRequest = UsatContent.voteSnapShots(UrlProducer.getSnapshotsVotingUrl(answerId), new ContentRetrievalListener<SnapShotQuestion>() {
            @Override
            public void onResponse(SnapShotQuestion response) {
                // The shared listener renders the results before the host is told of the vote.
                resultsListener.onResponse(response);
                getListener().onVoted(snapshot, response, qqOnlyMode);
            }

            @Override
            public void onError(Exception exception) {
                resultsListener.onError(exception);
            }
        });
    }

    private final ContentRetrievalListener<SnapShotQuestion> resultsListener = new ContentRetrievalListener<SnapShotQuestion>() {
        @Override
        public void onResponse(SnapShotQuestion response) {
            activeRequest = null;
            votingResponse = response;
            showResults(response);
        }

        @Override
        public void onError(Exception exception) {
            activeRequest = null;
            progressBar.setVisibility(View.GONE);
            // The panel restores its answers and Vote button so the reader can try again; in page
            // mode both stay hidden.
            buttonVote.setVisibility(qqOnlyMode ? View.VISIBLE : View.GONE);
            radioGroupAnswers.setVisibility(qqOnlyMode ? View.VISIBLE : View.GONE);
            ((FragmentDialogError.ErrorDialogFragmentListener) getActivity()).showErrorDialogWithException(exception);
        }
    };

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        buttonVote.setVisibility(View.GONE);
        radioGroupAnswers.setVisibility(View.GONE);
        resultsContainer.setVisibility(View.GONE);
    }

    /**
     * One row per answer of the first (overall) location: its text, share and count.
     */
    private void showResults(SnapShotQuestion results) {
        progressBar.setVisibility(View.GONE);
        buttonVote.setVisibility(View.GONE);
        radioGroupAnswers.setVisibility(View.GONE);
        // Old rows are removed so repeated calls do not stack them.
        resultsContainer.removeAllViews();
        resultsContainer.setVisibility(View.VISIBLE);
        // With no locations the results area is shown empty.
        if (results.getLocations() == null || results.getLocations().isEmpty()) {
            return;
        }
        SnapShotQuestion.LocationResults overall = results.getLocations().get(0);
        long total = 0;
        for (SnapShotQuestion.AnswerResult answer : overall.getAnswers()) {
            // Counts arrive as strings; the total is summed first so each row's share can be
            // computed.
            total += parseCount(answer.getAnswerCount());
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (SnapShotQuestion.AnswerResult answer : overall.getAnswers()) {
            long count = parseCount(answer.getAnswerCount());
            // Share rounded to a whole percent, 0 when the total is 0. Example: counts 1 and 2
            // give round(33.3) = 33 and round(66.7) = 67.
            int percent = total > 0 ? Math.round(100f * count / total) : 0;
            View row = inflater.inflate(R.layout.snapshot_result_row, resultsContainer, false);
            ((TextView) row.findViewById(R.id.textViewAnswer)).setText(answer.getAnswerText());
            ((TextView) row.findViewById(R.id.textViewCount)).setText(percent + "% (" + count + ")");
            ((ProgressBar) row.findViewById(R.id.progressBarShare)).setProgress(percent);
            resultsContainer.addView(row);
        }
    }

    /**
     * A null, blank or non-numeric count counts as 0: the NullPointerException from trim and the
     * NumberFormatException are both RuntimeExceptions.
     */
    private static long parseCount(String count) {
        try {
            return Long.parseLong(count.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private FragmentSnapshotsListener getListener() {
        // The host must implement FragmentSnapshotsListener, or the cast throws
        // ClassCastException.
        return (FragmentSnapshotsListener) getActivity();
    }
}
