/*
 * Stand-in for the image viewer framework's client script (ivfcommon). The viewers it drives are
 * commercial applets and plug-ins that are not part of this application; this stand-in keeps the
 * members the viewer parameter handlers write into a page (DaejaParameterHandler and the others:
 * ivfcommon.createViewer and the viewer's setters, addViewer, getViewer, loadDocument, ...) and shows
 * the document's content where the viewer would be: a frame loading the viewer's document URL,
 * after the viewer's applet or object element (the element with the viewer's id). The page includes
 * it through the viewerframework tag (ViewerFramework.properties). The buttons of an XForms document
 * view or task form first ask ConfirmSaveAnnotations() / ConfirmSaveDocument() whether to go on
 * (DocumentViewComponent, TaskManagerFormComponent): the frame keeps no annotations or changes to
 * save, so they go on.
 */

var AbstractViewer = {
    PROVIDER_DAEJA: "Daeja",
    PROVIDER_BRAVA: "Brava",
    PROVIDER_ACROBATREADER: "AcrobatReader",
    PROVIDER_GENERIC: "Generic",
    PROVIDER_OPENOFFICE: "OpenOffice",
    RPOVIDER_EDRAWOFFICE: "EDrawOffice",
    PROVIDER_PAS: "PAS",
    ANNOTATION_USER_ALL: "*",
    DEFAULT_WIDTH: "600px",
    DEFAULT_HEIGHT: "500px"
};

/** A viewer of the page: what the handlers set on it. */
function IvfViewer(id, provider, baseUrl, auditTrailUrl, userName)
{
    this.id = id;
    this.provider = provider;
    this.baseUrl = baseUrl;
    this.auditTrailUrl = auditTrailUrl;
    this.userName = userName;
    this.objectId = null;
    this.format = null;
    this.pageModifier = null;
    this.inlineRequestUrl = null;
    this.currentImageUrl = null;
    this.currentAnnotationUrl = null;
    this.imageUploadUrl = null;
    this.licenceServerUrl = null;
    this.editAnnotation = false;
    this.documentFallbackUrls = [];
    this.annotationFallbackUrls = [];
    this.annotationUser = null;
    this.events = [];
}

IvfViewer.prototype = {
    setObjectID: function(objectId) { this.objectId = objectId; },
    setFormat: function(format) { this.format = format; },
    setPageModifier: function(pageModifier) { this.pageModifier = pageModifier; },
    setInlineRequestUrl: function(url) { this.inlineRequestUrl = url; },
    setCurrentImageUrl: function(url) { this.currentImageUrl = url; },
    setCurrentAnnotationUrl: function(url) { this.currentAnnotationUrl = url; },
    setImageUploadUrl: function(url) { this.imageUploadUrl = url; },
    setLicsenceServerUrl: function(url) { this.licenceServerUrl = url; },
    setEditAnnotation: function(edit) { this.editAnnotation = edit; },
    addDocumentFallbackUrl: function(url) { this.documentFallbackUrls.push(url); },
    addAnnotationFallbackUrl: function(url) { this.annotationFallbackUrls.push(url); },

    /**
     * The URL of the document's content: the one set, else the get-document URL with the object, format
     * and page modifier (as ViewerParameterHandler.getDocumentUrls builds it).
     */
    getDocumentUrl: function()
    {
        if (this.currentImageUrl)
            return this.currentImageUrl;
        if (!this.inlineRequestUrl || !this.objectId)
            return null;
        var url = this.inlineRequestUrl + (this.inlineRequestUrl.indexOf("?") > 0 ? "&" : "?")
            + "objectId=" + this.objectId + "&streamingMode=inline";
        if (this.format)
            url += "&format=" + this.format;
        if (this.pageModifier)
            url += "&pageModifier=" + this.pageModifier;
        return url;
    }
};

var ivfcommon = {
    m_viewers: {},

    createViewer: function(id, provider, baseUrl, auditTrailUrl, userName)
    {
        return new IvfViewer(id, provider, baseUrl, auditTrailUrl, userName);
    },

    /** Registers the viewer and shows its document. */
    addViewer: function(id, viewer)
    {
        ivfcommon.m_viewers[id] = viewer;
        ivfcommon.show(id, viewer.getDocumentUrl());
    },

    getViewer: function(id)
    {
        var viewer = ivfcommon.m_viewers[id];
        return viewer ? viewer : null;
    },

    /** Shows another object in the viewer (an IRM document, ViewerParameterHandler.renderIRMControlScript). */
    loadDocument: function(id, objectId, contentType)
    {
        var viewer = ivfcommon.getViewer(id);
        if (viewer == null)
            return;
        viewer.setObjectID(objectId);
        viewer.setCurrentImageUrl(null);
        ivfcommon.show(id, viewer.getDocumentUrl());
    },

    /** Shows the document of a URL in the viewer once the page has drawn it (EDrawOfficeParameterHandler). */
    delayLoadDocument: function(id, url)
    {
        setTimeout(function() { ivfcommon.show(id, url); }, 0);
    },

    /** An event the viewer raised (its event handler function): kept with the viewer. */
    handleViewerEvent: function(viewerId, eventId, text)
    {
        var viewer = ivfcommon.getViewer(viewerId);
        if (viewer != null)
            viewer.events.push({ id: eventId, text: text });
    },

    /** Whose annotations the viewer shows: a user, or AbstractViewer.ANNOTATION_USER_ALL. */
    displayUserAnnotations: function(viewerId, user)
    {
        var viewer = ivfcommon.getViewer(viewerId);
        if (viewer != null)
            viewer.annotationUser = user;
    },

    /** The frame showing a URL after the viewer's element (the element with the viewer's id). */
    show: function(id, url)
    {
        var element = document.getElementById(id);
        if (element == null || !url)
            return;
        var frameId = id + "_content";
        var frame = document.getElementById(frameId);
        if (frame == null)
        {
            frame = document.createElement("iframe");
            frame.id = frameId;
            frame.setAttribute("frameborder", "0");
            var width = element.getAttribute("width");
            var height = element.getAttribute("height");
            frame.style.width = width && width != "0" ? (/%$/.test(width) ? width : width + "px") : AbstractViewer.DEFAULT_WIDTH;
            frame.style.height = height && height != "0" ? (/%$/.test(height) ? height : height + "px") : AbstractViewer.DEFAULT_HEIGHT;
            element.parentNode.insertBefore(frame, element.nextSibling);
        }
        frame.src = url;
    }
};

/** True: the page may be left (a viewer would first offer to save its annotations; the frame has none). */
function ConfirmSaveAnnotations()
{
    return true;
}

/** True: the page may be left (a viewer would first offer to save its changed document; the frame changes none). */
function ConfirmSaveDocument()
{
    return true;
}
