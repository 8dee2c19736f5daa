package y.view;

/**
 * Something that holds views, one of them current. The view modes are
 * created for the current view of a container.
 */
public interface ViewContainer
{
  /** The view actions and modes apply to. */
  View getCurrentView();
}
