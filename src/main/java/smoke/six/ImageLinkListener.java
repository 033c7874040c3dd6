/*
 * Callback that receives the URL of a clicked image link.
 */
package smoke.six;

public interface ImageLinkListener {
  
  void imageLinkClicked(final String url); 

}
