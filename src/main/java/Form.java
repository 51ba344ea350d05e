/**
 * This GameCanvas supports adding and removing {@link Widget}s.
 */
public class Form extends GameCanvas {
	 public Form() {
	        this(null, null);
	    }

	    public Form(String title, ComponentData cd, byte b) {
	        this(title, cd);
	    }
        private Form(String title, ComponentData cd) {
            super(title, cd);
		}
        

        /**
         * Adds the supplied item to this form.
         * 
         * @param item the item to add
         * 
         * @return the item's index in the list of children.
         */
        public int addItem(Widget item) {
            item.owner = this;
            mainList.add(item);
            if (isShown()) repaint();
            return mainList.getCount()-1;
        }
        
        /**
         * This method is a convinience method to add a new {@link Notice} with this text.
         *
         * @param text the text
         * @param cd the component data
         * @return the int
         */
        public final int addTextItem(String text, ComponentData cd){
            return addItem(new Notice(null, text,cd));
        }
        
        /**
         * Removes all items from the form.
         */
        public final void clear(){
             mainList.clear();
             if(isShown())repaint();
        }

        /**
         * Gets the item2 at the specified index.
         * 
         * @param num the index
         * @return the item2
         */

        public final Widget getItem(int num) {
            return mainList.getItem(num);
        }

        /**
         * Gets the number of items in this form.
         * 
         * @return the item count
         */
        public final int getItemCount() {
            return mainList.getCount();
        }

        
        /**
         * {@inheritDoc} Returns <i>"form"</i> as a default title.
         * @see GameCanvas#getDefaultTitle()
         */
        protected String getDefaultTitle() {
            return "form";
        }
	
}
