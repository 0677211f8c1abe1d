/*
 * Holds one fun challenge's settings in mutable fields, each read and written through its own
 * getter and setter with no checks. Until a setter runs, active is false and every other field is
 * null.
 */
package de.velvator.survivalplus.fun;

/**
 * Eine Fun-Challenge aus der config.yml (funChallenges).
 */
public class FunChallenge {
    private String name;
    private String description;
    private String type;
    private String item;
    private Integer amount;
    private Integer timeLimitMinutes;
    private boolean active;
    private String reward;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Precondition: setAmount must have stored a non-null value first. The Integer field is
     * unboxed to int here, and unboxing null throws a NullPointerException.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * The same unboxing rule as getAmount applies: reading this before setTimeLimitMinutes got a
     * non-null value throws a NullPointerException.
     */
    public int getTimeLimitMinutes() {
        return timeLimitMinutes;
    }

    public void setTimeLimitMinutes(Integer timeLimitMinutes) {
        this.timeLimitMinutes = timeLimitMinutes;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
