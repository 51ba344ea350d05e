public final class DefaultStyle extends AlertDialog {

}
