/*
 * Builds a question paper from a FeedItem. Each proto group in its PaperItem becomes a
 * QuestionGroup, and each question in a group becomes a Question, with its points added to the
 * group's totalScore. A null proto, paper, group list or question list leaves the matching list
 * empty.
 */
package com.mivibex.langsong.data;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import media.feed.proto.FeedItem;
import media.feed.proto.PaperItem;
import media.feed.proto.QuestionGroupProto;
import media.feed.proto.QuestionListProto;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QuestionSet extends CourseItem {
    @NotNull
    private ArrayList<QuestionSet.QuestionGroup> questions;

    public QuestionSet(@Nullable FeedItem proto) {
        super(proto);
        // Initialized before the null checks, so questions is never null, even for a null proto.
        this.questions = new ArrayList<>(10);
        if (proto != null) {
            PaperItem paper = proto.getPaperItem();
            if (paper != null) {
                Iterable<QuestionGroupProto> groups = paper.getGroups();
                if (groups != null) {
                    for (QuestionGroupProto group : groups) {
                        this.questions.add(new QuestionSet.QuestionGroup(group));
                    }
                }
            }
        }

    }

    /**
     * Holds a group's questions and their summed points; a null proto yields an empty list and a
     * total of 0.
     */
    public static final class QuestionGroup {
        @NotNull
        private ArrayList<QuestionSet.Question> items;
        private double totalScore;

        public QuestionGroup(@Nullable QuestionGroupProto proto) {
            if (proto != null) {
                proto.getGroupName();
            }

            if (proto != null) {
                proto.getGroupDesc();
            }

            if (proto != null) {
                proto.getGroupOrder();
            }

            if (proto != null) {
                proto.getGroupType();
            }

            // 50 is only the initial capacity; more questions grow the list.
            this.items = new ArrayList<>(50);
            if (proto != null) {
                QuestionListProto list = proto.getQuestions();
                if (list != null) {
                    Iterable<media.feed.proto.Question> entries = list.getItems();
                    if (entries != null) {
                        for (media.feed.proto.Question question : entries) {
                            this.items.add(new QuestionSet.Question(question));
                            Intrinsics.checkExpressionValueIsNotNull(question, "question");
                            // Points accumulate in the order of the proto list, e.g. questions
                            // worth 2, 3 and 5 give a totalScore of 10.
                            this.totalScore += question.getPoints();
                        }
                    }
                }
            }
        }
    }

    /**
     * Class initialization creates one QuestionHolder through its marker constructor.
     */
    public static class Question {
        static {
            new QuestionHolder(null);
        }

        /**
         * Every proto read is guarded by a null check, so a null proto constructs without error.
         */
        public Question(@Nullable media.feed.proto.Question proto) {
            if (proto != null) {
                proto.getTimestamp();
            }

            if (proto != null) {
                proto.getPosition();
            }

            if (proto != null) {
                proto.getPoints();
            }

            if (proto != null) {
                proto.getDifficulty();
            }

            if (proto != null) {
                proto.getPrompt();
            }

        }

        public static final class QuestionHolder {
            private QuestionHolder() {
            }

            public QuestionHolder(DefaultConstructorMarker marker) {
                this();
            }
        }
    }
}
