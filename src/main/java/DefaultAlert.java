/**
 * DialogAlert specialization without additional behaviour.
 */
public final class DefaultAlert extends DialogAlert {
}
