/*
 * Two-outcome result listener; SafeCallback implements it and moves both outcomes onto the main
 * thread.
 */
package concurrent.task;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(Exception e);
}
