/*
 * The three stages of a task's life, in declaration order.
 */
package mobi.jaldafen.textpager;

enum TaskStatus {
    PENDING, RUNNING, FINISHED
}
