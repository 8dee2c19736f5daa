package y.view;

/**
 * The constants shared by the two-dimensional views. The views keep
 * theirs privately for now, so this interface only marks them.
 */
public interface View2DConstants
{
}
