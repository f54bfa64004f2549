package app.baby;

public enum EducationStage {

    One(1),
    Two(2),
    Primary(3),
    Middle(4),
    High(5),
    FirstGrade(6);

    EducationStage(Integer value) {

        this.value = value;

    }

    /**
     * The result depends on ageTo alone. ceil(ageTo / 12) picks the stage. Examples:
     * 13..24 gives One, 49..60 gives Middle, and 1..12 or above 72 gives FirstGrade.
     */
    public static EducationStage newEducationStage(int ageFrom, int ageTo) {

        int year = (int)Math.floor(ageFrom / 12.0);
        year = (int)Math.ceil(ageTo / 12.0);
        if (year == 6) {
            return High;
        } else if (year == 5) {
            return Middle;
        } else if (year == 4) {
            return Primary;
        } else if (year == 3) {
            return Two;
        } else if (year == 2) {
            return One;
        } else {
            return FirstGrade;
        }

    }

    public Integer value;

}
