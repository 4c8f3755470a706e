/*
 * Models an answer-sheet response as a tree of plain data holders. The entity carries one
 * DataBean, which holds question-set figures and a list of question entries. Each entry wraps one
 * QuestionVoBean, which holds a list of detail rows with option and answer text. All five classes
 * implement Serializable, so the whole tree can go through Java serialization. No method computes
 * anything: each getter returns its field as stored and each setter replaces it.
 */
package com.pribetia.live.model;

import com.pribetia.http.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class LiveAnswerVoEntity extends BaseEntity implements Serializable {

    /**
     * Null until setData is called, so callers reading the tree should check it first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Figures for one question set; its int and long fields read 0 and its strings null until set.
     */
    public static class DataBean implements Serializable {

        /**
         * The set's own int id; each entry below carries a separate id field of its own.
         */
        private int id;
        /**
         * The same field name recurs on each question entry below; this code does not compare or
         * link the two.
         */
        private String questionsetCode;
        /**
         * Held as a raw long; nothing here converts it or checks its unit.
         */
        private long answerTime;
        /**
         * Kept as an int flag, with no checks on its value.
         */
        private int flagShowAnswer;
        private String description;
        /**
         * pushCount and submitCount are independent ints; nothing here keeps submitCount at or
         * below pushCount.
         */
        private int pushCount;
        private int submitCount;
        /**
         * An int, so any rate it carries is a whole number; nothing here derives it from pushCount
         * or submitCount.
         */
        private int correcrRate;
        /**
         * Null until set; getQuestionsetQuestionVos returns this list itself, so edits made
         * through it change the entity.
         */
        private List<QuestionsetQuestionVosBean> questionsetQuestionVos;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getQuestionsetCode() {
            return questionsetCode;
        }

        public void setQuestionsetCode(String questionsetCode) {
            this.questionsetCode = questionsetCode;
        }

        /**
         * Returns the stored value unchanged, or 0 when it was never set.
         */
        public long getAnswerTime() {
            return answerTime;
        }

        public void setAnswerTime(long answerTime) {
            this.answerTime = answerTime;
        }

        public int getFlagShowAnswer() {
            return flagShowAnswer;
        }

        public void setFlagShowAnswer(int flagShowAnswer) {
            this.flagShowAnswer = flagShowAnswer;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getPushCount() {
            return pushCount;
        }

        public void setPushCount(int pushCount) {
            this.pushCount = pushCount;
        }

        public int getSubmitCount() {
            return submitCount;
        }

        public void setSubmitCount(int submitCount) {
            this.submitCount = submitCount;
        }

        public int getCorrecrRate() {
            return correcrRate;
        }

        public void setCorrecrRate(int correcrRate) {
            this.correcrRate = correcrRate;
        }

        public List<QuestionsetQuestionVosBean> getQuestionsetQuestionVos() {
            return questionsetQuestionVos;
        }

        /**
         * Replaces the whole list reference; a null argument clears it.
         */
        public void setQuestionsetQuestionVos(List<QuestionsetQuestionVosBean> questionsetQuestionVos) {
            this.questionsetQuestionVos = questionsetQuestionVos;
        }

        /**
         * One entry of a question set, linking its codes and display position to the full question
         * held in questionVo.
         */
        public static class QuestionsetQuestionVosBean implements Serializable {

            /**
             * Each entry's id is independent of the DataBean id; no check ties them together.
             */
            private int id;
            private String questionsetCode;
            private String questionType;
            private String questionCode;
            /**
             * dispOrder is only stored; the list holding these entries is not sorted by it here,
             * so callers get the entries in the order received.
             */
            private int dispOrder;
            /**
             * Null until set, as is every object and string field in this class.
             */
            private QuestionVoBean questionVo;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getQuestionsetCode() {
                return questionsetCode;
            }

            public void setQuestionsetCode(String questionsetCode) {
                this.questionsetCode = questionsetCode;
            }

            public String getQuestionType() {
                return questionType;
            }

            public void setQuestionType(String questionType) {
                this.questionType = questionType;
            }

            public String getQuestionCode() {
                return questionCode;
            }

            public void setQuestionCode(String questionCode) {
                this.questionCode = questionCode;
            }

            public int getDispOrder() {
                return dispOrder;
            }

            public void setDispOrder(int dispOrder) {
                this.dispOrder = dispOrder;
            }

            public QuestionVoBean getQuestionVo() {
                return questionVo;
            }

            public void setQuestionVo(QuestionVoBean questionVo) {
                this.questionVo = questionVo;
            }

            /**
             * Reached only through getQuestionVo of an entry in this tree; it carries the detail
             * rows in questionDetailVos.
             */
            public static class QuestionVoBean implements Serializable {

                private String questionCode;
                private String questionType;
                /**
                 * contentId and contentWithAnswerId read 0 until set, so a 0 cannot be told apart
                 * from an absent value.
                 */
                private int contentId;
                private int contentWithAnswerId;
                /**
                 * status and flagSysEvaluate are stored as ints with no range checks.
                 */
                private int status;
                private int flagSysEvaluate;
                /**
                 * makeTime stays a String; no date parsing happens in this class.
                 */
                private String makeTime;
                /**
                 * Null until set; the getter hands back this list, not a copy.
                 */
                private List<QuestionDetailVosBean> questionDetailVos;

                public String getQuestionCode() {
                    return questionCode;
                }

                public void setQuestionCode(String questionCode) {
                    this.questionCode = questionCode;
                }

                public String getQuestionType() {
                    return questionType;
                }

                public void setQuestionType(String questionType) {
                    this.questionType = questionType;
                }

                public int getContentId() {
                    return contentId;
                }

                public void setContentId(int contentId) {
                    this.contentId = contentId;
                }

                public int getContentWithAnswerId() {
                    return contentWithAnswerId;
                }

                public void setContentWithAnswerId(int contentWithAnswerId) {
                    this.contentWithAnswerId = contentWithAnswerId;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public int getFlagSysEvaluate() {
                    return flagSysEvaluate;
                }

                public void setFlagSysEvaluate(int flagSysEvaluate) {
                    this.flagSysEvaluate = flagSysEvaluate;
                }

                public String getMakeTime() {
                    return makeTime;
                }

                public void setMakeTime(String makeTime) {
                    this.makeTime = makeTime;
                }

                public List<QuestionDetailVosBean> getQuestionDetailVos() {
                    return questionDetailVos;
                }

                /**
                 * Stores the given list reference as it is, so later changes to that list show
                 * through getQuestionDetailVos.
                 */
                public void setQuestionDetailVos(List<QuestionDetailVosBean> questionDetailVos) {
                    this.questionDetailVos = questionDetailVos;
                }

                /**
                 * One detail row of a question, carrying option text and answer text alongside
                 * their ids. Each text and its id are set separately, so nothing keeps the pairs
                 * in step.
                 */
                public static class QuestionDetailVosBean implements Serializable {

                    private int questionDetailId;
                    /**
                     * questionCode appears at three levels of this tree, and each copy is set on
                     * its own.
                     */
                    private String questionCode;
                    private String resCode;
                    private String typeCode;
                    private String typeAtomCode;
                    /**
                     * optionTextId and answerTextId read 0 until set; as with the other int
                     * fields, a 0 cannot be told apart from a missing value.
                     */
                    private int optionTextId;
                    private String optionText;
                    /**
                     * groupOrder and orderInGroup give a two-level position, but rows are not
                     * sorted or grouped by them in this class.
                     */
                    private int groupOrder;
                    private int orderInGroup;
                    /**
                     * blankNum is a count stored as an int; nothing here checks it against the
                     * answer text.
                     */
                    private int blankNum;
                    private int answerTextId;
                    private String answerText;
                    /**
                     * flagDelete is only stored; rows are not skipped or removed based on it here.
                     */
                    private int flagDelete;
                    private String modifier;
                    /**
                     * modifyTime is kept as text, like makeTime, with no parsing.
                     */
                    private String modifyTime;
                    /**
                     * modifierIP is a plain String with no format check.
                     */
                    private String modifierIP;

                    public int getQuestionDetailId() {
                        return questionDetailId;
                    }

                    public void setQuestionDetailId(int questionDetailId) {
                        this.questionDetailId = questionDetailId;
                    }

                    public String getQuestionCode() {
                        return questionCode;
                    }

                    public void setQuestionCode(String questionCode) {
                        this.questionCode = questionCode;
                    }

                    public String getResCode() {
                        return resCode;
                    }

                    public void setResCode(String resCode) {
                        this.resCode = resCode;
                    }

                    public String getTypeCode() {
                        return typeCode;
                    }

                    public void setTypeCode(String typeCode) {
                        this.typeCode = typeCode;
                    }

                    public String getTypeAtomCode() {
                        return typeAtomCode;
                    }

                    public void setTypeAtomCode(String typeAtomCode) {
                        this.typeAtomCode = typeAtomCode;
                    }

                    public int getOptionTextId() {
                        return optionTextId;
                    }

                    public void setOptionTextId(int optionTextId) {
                        this.optionTextId = optionTextId;
                    }

                    public String getOptionText() {
                        return optionText;
                    }

                    public void setOptionText(String optionText) {
                        this.optionText = optionText;
                    }

                    public int getGroupOrder() {
                        return groupOrder;
                    }

                    public void setGroupOrder(int groupOrder) {
                        this.groupOrder = groupOrder;
                    }

                    public int getOrderInGroup() {
                        return orderInGroup;
                    }

                    public void setOrderInGroup(int orderInGroup) {
                        this.orderInGroup = orderInGroup;
                    }

                    public int getBlankNum() {
                        return blankNum;
                    }

                    public void setBlankNum(int blankNum) {
                        this.blankNum = blankNum;
                    }

                    public int getAnswerTextId() {
                        return answerTextId;
                    }

                    public void setAnswerTextId(int answerTextId) {
                        this.answerTextId = answerTextId;
                    }

                    public String getAnswerText() {
                        return answerText;
                    }

                    public void setAnswerText(String answerText) {
                        this.answerText = answerText;
                    }

                    public int getFlagDelete() {
                        return flagDelete;
                    }

                    public void setFlagDelete(int flagDelete) {
                        this.flagDelete = flagDelete;
                    }

                    public String getModifier() {
                        return modifier;
                    }

                    public void setModifier(String modifier) {
                        this.modifier = modifier;
                    }

                    public String getModifyTime() {
                        return modifyTime;
                    }

                    public void setModifyTime(String modifyTime) {
                        this.modifyTime = modifyTime;
                    }

                    public String getModifierIP() {
                        return modifierIP;
                    }

                    public void setModifierIP(String modifierIP) {
                        this.modifierIP = modifierIP;
                    }
                }
            }
        }
    }
}
