/*
 * Declares a one-method interface that reports a count as an int.
 */
package unnamed;

/**
 * 计算数据的接口
 */
public interface Countable<Data> {

    int count();
}
