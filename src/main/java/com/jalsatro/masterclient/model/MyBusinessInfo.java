/*
 * Mutable holder for four figures (a score, a partake count, a sum and an ordering count) with
 * unchecked getters and setters. Unlike the models around it, it does not implement Serializable,
 * so Java serialization rejects it.
 */
package com.jalsatro.masterclient.model;

public class MyBusinessInfo {

    private double score;
    private int partakeCount;
    private double sum;
    private int orderingCount;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getPartakeCount() {
        return partakeCount;
    }

    public void setPartakeCount(int partakeCount) {
        this.partakeCount = partakeCount;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public int getOrderingCount() {
        return orderingCount;
    }

    public void setOrderingCount(int orderingCount) {
        this.orderingCount = orderingCount;
    }
}
