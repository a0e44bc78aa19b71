/*
 * Supplies the JavaScript that turns a web view into a rich-text editor and reports back to native
 * code through asynchronous GET requests to custom-scheme URIs. editorScript defines the page
 * globals and helper functions. buildPostUriScript then points _postRequestURI at a scheme chosen
 * by the caller. buildMicroFocusScript arms one-shot listeners whose callback sends the caret
 * rectangle on a fresh events URI. Both builders reuse one static Uri.Builder, so a scheme set by
 * buildPostUriScript carries into every later micro focus URI. The page answers format queries
 * with a semicolon-joined string, which the toolbar delegate splits and applies to the toolbar.
 */
package com.garrobex.common.ui.editablewebview;

import android.net.Uri;

/**
 * Holds the editor scripts as plain strings, with two package-private builders that compute the
 * per-call assignment scripts. Nothing here evaluates JavaScript; callers pass the returned
 * strings to the web view.
 */
public class EditableWebViewScripts {

    /**
     * Evaluated per page to define the editor globals and helpers. The mutation observer starts
     * idle. connectDocumentObserver(true) attaches it only while _isDocumentDirty is false. The
     * first mutation batch sets that flag, posts setDirty=true once and disconnects, and it is
     * never reattached afterwards. queryCommandStates returns eight values, each followed by ';':
     * bold, italic, underline, class-less bullet list, ordered list, font size, color and
     * bbcheckboxlist list. Indeterminate values come back as false. insertImg hides an image until
     * it loads, then scales it to 100 px high, keeping its ratio: 400 wide by 200 high gives ratio
     * 2 and width 200. The pre color cleanup runs immediately.
     */
    static final String editorScript =
            String.format(" var _postRequestURI = '%s';", "defaultcspscheme")
                    + " var _isDocumentDirty = false;                                             "
                    + " var _formatConfigAtCaret = undefined;                                     "
                    + " var _microFocusUri = '';                                                  "
                    + " var _microFocusChanged  = false;                                          "
                    + " var _keyupListenerActive = false;                                         "
                    + " var _selectionListenerActive = false;                                     "
                    + " var DEBUG = false;                                                        "
                    + " DOM_OBSERVER_DICTIONARY =                   {                             "
                    + "                                            subtree: true,                 "
                    + "                                            childList: true,               "
                    + "                                            attributes: true,              "
                    + "                                            characterData: true,           "
                    + "                                            attributeOldValue: true,       "
                    + "                                            characterDataOldValue: true    "
                    + "        };                                                                  "
                    + " function postAsyncXHR(requestURL) {                                           "
                    + "    if (requestURL == undefined) return;                                      "
                    + "    var xmlHttpRequest = new XMLHttpRequest();                                "
                    + "    xmlHttpRequest.open('GET', requestURL, true);                             "
                    + "    xmlHttpRequest.send();                                                }                 "
                    + " function postEventRequest(eventName , eventData) {                            "
                    + "    if (eventName == undefined || eventData == undefined) return;             "
                    + "    var requestURL = _postRequestURI + '?' + eventName + '=' + eventData;     "
                    + "    postAsyncXHR(requestURL);                                             }                 "
                    + " function postData(messageId , message) {                            "
                    + "    if (messageId == undefined || message == undefined) return;                                "
                    + "    var requestURL = _postRequestURI.replace('events','data') + '?' + messageId + '=' + message;     "
                    + "    postAsyncXHR(requestURL);                                                }                 "
                    + " ( function() {                             " //register the DOM mutation observer on the document.
                    + "    _documentObserver = new WebKitMutationObserver(function(mutationRecordQueue) {                      "
                    + "     if (DEBUG == true) { mutationRecordQueue.every(function(mutationRecord) { console.log('Mutation target: ' + mutationRecord.target); }); } "
                    + "     if (mutationRecordQueue.length>0) {                                                   "
                    + "          _isDocumentDirty = true;                                                          "
                    + "          postEventRequest( 'setDirty', 'true' ); "//call the native layer when dirty
                    + "          _documentObserver.disconnect();     "//after document is marked dirty disconnect
                    + "     }                                                                                "
                    + "     _documentObserver.takeRecords();                                             "//clear the mutation queue
                    + "    });                                                                            "
                    + " })(); "

                    + " function notifyMicroFocusChanged() {     "
                    + "    _microFocusChanged  = true;                                                       "
                    + "    var xmlHttpRequest = new XMLHttpRequest();                                        "//create xmlHttpRequest object. And append cursor rect of as last path in the query.
                    + "    var microFocusChangeRequest = _microFocusUri;                                     "
                    + "    microFocusChangeRequest += getCursorRect(); "// 'left,top,right,bottom'
                    + "    if (DEBUG) {console.log('microFocusChangeRequest = ' + microFocusChangeRequest);}     "
                    + "    xmlHttpRequest.open('GET',microFocusChangeRequest, true);                         "
                    + "    xmlHttpRequest.send();                                                        } "

                    + " function setCssClassListForListNode(classList) {                     "
                    + "    var listId = getListNode(window.getSelection().focusNode);       " //Get the UL tag ID corresponding to the block we are trying to set the CSS 'classList'
                    + "    listId.className = classList;                                " //Replace any class affiliations
                    + " } "


                    //Listeners for our checkbox implementation
                    + " function setupInsertedCheckboxList(classList) {                      "
                    + "    setCssClassListForListNode(classList);                           "
                    + "    var listId = getListNode(window.getSelection().focusNode);       "
                    + "    addCheckboxClickListener(listId);                                " //Add a click listener to this list
                    + "    checkboxListObserver.observe(listId, checkboxListConfig);    } "
                    + " function getListNode(startNode) {                                "
                    + "    var listNode = startNode;                                    "
                    + "    while (listNode && listNode.tagName != 'UL') {                   "
                    + "        listNode = listNode.parentNode;                          "
                    + "    }                                                            "
                    + "    return listNode;                                         "
                    + " } "

                    + " function queryUnorderedListWithCss(cssClass) {                           "
                    + "    var isUnordered = document.queryCommandIndeterm('insertUnorderedList') ? false : document.queryCommandValue('insertUnorderedList');     "
                    + "    if (isUnordered == 'true') {                                             " //A value of true just means we are in one of the 'ul' hierarchy of blocks.
                    + "        var listId = getListNode(document.getSelection().focusNode);         "
                    + "        isUnordered = listId.classList.contains(cssClass);               "
                    + "    }                                                                    "
                    + "    return isUnordered;                                              "
                    + " } "

                    + " function queryUnorderedListEmptyCss() {                                  "
                    + "    var isUnordered = document.queryCommandIndeterm('insertUnorderedList') ? false : document.queryCommandValue('insertUnorderedList');     "
                    + "    if (isUnordered == 'true') {                                             " //A value of true just means we are in one of the 'ul' hierarchy of blocks.
                    + "        var listId = getListNode(document.getSelection().focusNode);         "
                    + "        isUnordered = (listId.classList.length == 0);                   "
                    + "    }                                                                    "
                    + "    return isUnordered;                                               "
                    + " } "

                    + " function queryCommandStates() {      "
                    + "    var stateList = '';              "
                    + "    var toolbarState = {};           "


                    + "    toolbarState.bold = document.queryCommandIndeterm('bold') ? false : document.queryCommandValue('bold');                                                   "
                    + "    toolbarState.italic = document.queryCommandIndeterm('italic') ? false : document.queryCommandValue('italic');                                             "
                    + "    toolbarState.underline = document.queryCommandIndeterm('underline') ? false : document.queryCommandValue('underline');                                    "
                    + "    toolbarState.insertUnorderedList = queryUnorderedListEmptyCss();     "
                    + "    toolbarState.insertOrderedList = document.queryCommandIndeterm('insertOrderedList') ? false : document.queryCommandValue('insertOrderedList');            "
                    + "    toolbarState.fontSize = document.queryCommandIndeterm('fontSize') ? false : document.queryCommandValue('fontSize');                                       "
                    + "    toolbarState.foreColor = document.queryCommandIndeterm('foreColor') ? false : document.queryCommandValue('foreColor');                                    "


                    + "    toolbarState.insertCheckboxList = queryUnorderedListWithCss('bbcheckboxlist');     "
                    + "    for (var index in toolbarState) {                                 "
                    + "        stateList = stateList + toolbarState[index] + ';';      "
                    + "    }                                                            "
                    + "    return stateList;                                        "
                    + " } "

                    + " function connectDocumentObserver(connect) {                                             "
                    + "    if(connect && !_isDocumentDirty){                                                        " //connect observer only when document not dirty
                    + "        _documentObserver.observe(document.documentElement, DOM_OBSERVER_DICTIONARY );               " //observe the entire document for changes
                    + "    }                                                                                        "
                    + "    if(!connect && !_isDocumentDirty){                                                       "
                    + "        _documentObserver.disconnect();                                                                  "
                    + "    }                                                         } "

                    + " function getCursorRect() {     "
                    + "    var cursorInfo = '', caretRect;                                          "
                    + "    var emptyRect = '&rect=0,0,0,0';                                         "
                    + "    var dpRatio = window.devicePixelRatio;                                   "
                    + "    if (document.getSelection().rangeCount <=0) { return emptyRect;}         "
                    + "    var clientRects = document.getSelection().getRangeAt(0).getClientRects();     "
                    + "    if (clientRects === undefined) {                                            " //This would happen when selection is in an empty div/block/element
                    + "        console.log('faking selection to obtain a valid clientRect');             "

                    //Extend the selection by one character and back to obtain a client rect
                    + "        Selection.modify('extend','backward','character');                       "
                    + "        clientRects = Selection.getRangeAt(0).getClientRects();                  "
                    + "        Selection.modify('extend','forward','character');                    "
                    + "    }                                                                        "

                    //clientRects returns a JS Object containing all the rectangles that make up a selection.
                    + "    if (clientRects && clientRects.length > 0) {                                 "
                    + "        var clientRect = clientRects[0];                                         " //Get first ClientRect
                    + "        if (clientRect == undefined) { return emptyRect; }                       "
                    + "        caretRect = {                                 "                          //Caret rectangle spans from the first rect to the last rect
                    + "            left: clientRects[0].left,                                               "
                    + "            top: clientRects[0].top,                                                 "
                    + "            right: clientRects[clientRects.length-1].right,                          "
                    + "            bottom: clientRects[clientRects.length-1].bottom                      "
                    + "        }                                                       "
                    + "    } else {                                                                           " //To obtain the caret rect the dom has to be modified
                    + "        if (connectDocumentObserver) {                                                 "
                    + "            connectDocumentObserver(false);                                    "
                    + "        }                        "
                    + "        var dummy = document.createElement('div');                               "
                    + "        var spacer = document.createElement('br');                               "
                    + "        dummy.appendChild(spacer);                                               "
                    + "        var cachedRange = document.getSelection().getRangeAt(0);                 "
                    + "        cachedRange.insertNode(dummy);                                           "
                    + "        cachedRange.selectNodeContents(dummy);                                   "
                    + "        caretRect = dummy.getClientRects()[0];                                   "
                    + "        if (caretRect == undefined) {                                              "
                    + "            dummy.parentNode.removeChild(dummy);                                 "
                    + "            if (connectDocumentObserver) {                                               "
                    + "                connectDocumentObserver(true);                                       "
                    + "            }                                                                        "
                    + "            return emptyRect;                                                      "
                    + "        }      "
                    + "        dummy.parentNode.removeChild(dummy);                                     "
                    + "        if (connectDocumentObserver) {                                                 "
                    + "            connectDocumentObserver(true);                                     "
                    + "        }                                                  "
                    + "    }                                                                        "

                    //Scale the rect by the device pixel ratio
                    + "    cursorInfo += '&rect=' + Math.round((parseInt(caretRect.left) * dpRatio))                       "
                    + "                        + ',' + Math.round((parseInt(caretRect.top) * dpRatio))                       "
                    + "                        + ',' + Math.round((parseInt(caretRect.right) * dpRatio))                       "
                    + "                        + ',' + Math.round((parseInt(caretRect.bottom) * dpRatio));     "
                    + "    if (DEBUG) {console.log('cursorInfo: ' + cursorInfo);}                   "
                    + "    return cursorInfo;                                                  } "

                    //Remove the color property from pre tags when the dark theme is enabled and the body is editable
                    + "function removePreTagColorForDarkTheme() {"
                    + "    var darkStyleElement = document.getElementById('hub-dark-theme'),"
                    + "    isDarkStyleEnabled = darkStyleElement != null && darkStyleElement.parentElement == document.head;"
                    + "    var isContentEditable = document.getElementsByTagName('body')[0].isContentEditable;"
                    + "    if (isDarkStyleEnabled && isContentEditable) {"
                    + "        var preElements = document.querySelectorAll(\"pre[style*='color']\");"
                    + "        for (var i = 0; i < preElements.length; i++) {"
                    + "            preElements[i].style.color = '';"
                    + "        }"
                    + "    }"
                    + "}"
                    + "removePreTagColorForDarkTheme();"

                    + "function insertImg(imgUri) {"
                    + "    if (window.getSelection) {"
                    + "        var sel = window.getSelection();"
                    + "        if (sel.getRangeAt && sel.rangeCount) {"
                    + "            range = sel.getRangeAt(0);"
                    + "            range.deleteContents();"
                    + "            var imgElement = document.createElement('IMG');"

                    //Start the img element hidden until it is loaded
                    + "            imgElement.style.display = 'none';"

                    //Set the dynamic imgElement's onload callback first before assigning .src
                    + "            imgElement.onload = function() {"
                    + "                var newHeight = 100;"
                    + "                var height = imgElement.height;"
                    + "                var ratio = height / newHeight;"
                    + "                var newWidth = imgElement.width / ratio;"
                    + "                imgElement.setAttribute('width', Math.round(newWidth));"
                    + "                imgElement.setAttribute('height', Math.round(newHeight));"
                    + "                imgElement.style.display = '';"
                    + "            };"

                    //Keep the image uri on the img element
                    + "            imgElement.dataset.keyboardImageUri = imgUri;"
                    + "            imgElement.src = imgUri;"
                    + "            range.insertNode(imgElement);"
                    + "            range.setStartAfter(imgElement);"
                    + "        }"
                    + "    }"
                    + "}";

    //@formatter:off
    /**
     * Registers one-shot keyup and selectionchange listeners that report the micro focus change
     * to the uri given as format argument.
     */
    //@formatter:on
    private static String microFocusScript =
    		" _microFocusChanged  = false; _microFocusUri = '%s';" 

    		+ "                                                     if (!_keyupListenerActive) {                     "
    		+ "                                                _keyupListenerActive = true;         " //Set the state to active
    		+ "                                                  document.addEventListener('keyup',function(eventObj) {  "
    		+ "                                                  document.removeEventListener('keyup',arguments.callee);    "
    		+ "                                                _keyupListenerActive = false;      " //Set the state to not-active
    		+ "                                                notifyMicroFocusChanged();              "
    		+ "                                                }); } "

    		//selectionchange listener
    		+ " if (!_selectionListenerActive) {                                                 "
    		+ "                                           _selectionListenerActive = true;         " //Set the state to active
    		+ "                                           document.addEventListener('selectionchange',function(eventObj) {    "
    		+ "                                           if (!_microFocusChanged  && eventObj.eventPhase == Event.AT_TARGET) {   "
    		+ "                                           eventObj.preventDefault();                                    "
    		+ "                                           document.removeEventListener('selectionchange',arguments.callee);  "
    		+ "                                           _selectionListenerActive = false;             " //Set the state to not-active
    		+ "                                           notifyMicroFocusChanged();              "
    		+ "                                           }                                                                "
    		+ "                                           }); }  ";

    /**
     * Shared by both builders and kept between calls. Each call clears the query first, so a URI
     * never carries parameters from an earlier call. The scheme is not reset, however: after
     * buildPostUriScript(configId), every later micro focus URI uses configId instead of
     * defaultcspscheme. The events path segment is appended once here and stays for the life of
     * the class. postData in editorScript relies on it, because it builds its target by replacing
     * events with data in _postRequestURI.
     */
    private static Uri.Builder eventUriBuilder = new Uri.Builder().scheme("defaultcspscheme").appendPath("events");

    /**
     * Returns a script that must run after editorScript, because it assigns that script's globals
     * and calls its notifyMicroFocusChanged. It resets _microFocusChanged and stores the new URI.
     * It adds a keyup listener and a selectionchange listener only if none is already pending.
     * Each listener removes itself and clears its flag when it reports, so at most one of each
     * waits at a time. The selectionchange listener acts only at target phase and only while
     * _microFocusChanged is false. So once keyup has reported, a pending selectionchange listener
     * stays registered but ignores events until the next call resets the flag. Keyup has no such
     * check.
     */
    static String buildMicroFocusScript(String param) {
        // Drops the query left by the previous call. Without this, each call would add another
        // microFocusChanged parameter to the same builder.
        eventUriBuilder.clearQuery();
        // Picks a random value from 1 to 10000 (0.5 gives 5001), so successive URIs usually
        // differ. notifyMicroFocusChanged appends getCursorRect's '&rect=l,t,r,b', which is why
        // this URI already carries a query. For example, left 10.7 at a device pixel ratio of 2
        // becomes parseInt 10, times 2, rounded to 20. With no selection the suffix is
        // '&rect=0,0,0,0'. A caret with no client rects is measured by briefly inserting a div
        // holding a br; the document observer is disconnected meanwhile, so the probe does not
        // mark the document dirty.
        String microFocusUri = eventUriBuilder
            .appendQueryParameter("microFocusChanged", Integer.toString((int) (Math.random() * 10000 + 1))).toString();
        // microFocusScript has a single %s, inside single quotes as the value of _microFocusUri,
        // and no other percent sign, so the format consumes exactly this one argument. The result
        // therefore resets the flag, stores the URI and arms the listeners in that order. Calling
        // it again before any listener fires only swaps the stored URI, since the active flags
        // stop duplicate registration.
        String script = String.format(microFocusScript, microFocusUri);
        return script;
    }

    /**
     * Returns a one-line assignment that redirects every postEventRequest and postData call made
     * by editorScript. It must be evaluated after editorScript, whose var declaration would
     * otherwise set _postRequestURI back to defaultcspscheme. The scheme change also persists on
     * the shared builder, so micro focus URIs built afterwards use it too.
     */
    static String buildPostUriScript(String configId) {
        // Clears any microFocusChanged parameter left on the shared builder, so the URI has no
        // query. postEventRequest and postData both add their own '?' and depend on that.
        eventUriBuilder.clearQuery();
        // Replaces the scheme on the shared builder and keeps it, so later buildMicroFocusScript
        // calls also use configId. The events path is untouched, and postData needs it to derive
        // its data URI.
        eventUriBuilder.scheme(configId);
        // Once the script runs, postEventRequest('setDirty','true') requests this URI followed by
        // '?setDirty=true'. postData replaces events with data in this URI before adding its own
        // '?id=message'.
        String postRequestURL = eventUriBuilder.toString();
        // postEventRequest and postData read _postRequestURI at call time, so only requests made
        // after this runs go to the new scheme. Micro focus reports read _microFocusUri instead
        // and are unaffected by this assignment.
        return String.format("_postRequestURI = '%s';", postRequestURL);
    }
}
