// MRAID 1.0 for the mobile ads web views. Calls go to the app as mraid://<command>?<params>
// URLs, one at a time: the next is sent when the app answers with nativeCallComplete. The app
// reports changes through window.mraidbridge.fireChangeEvent / fireReadyEvent.
(function () {
  var mraid = window.mraid = {};
  var bridge = window.mraidbridge = {};
  var listeners = {};
  var props = { state: 'loading', placementType: 'inline', viewable: false, useCustomClose: false };
  var queue = [];
  var busy = false;

  function send() {
    if (busy || queue.length === 0) return;
    busy = true;
    window.location = queue.shift();
  }
  function call(command, params) {
    var url = 'mraid://' + command;
    var parts = [];
    for (var key in params) {
      if (params.hasOwnProperty(key) && params[key] !== undefined && params[key] !== null) {
        parts.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
      }
    }
    if (parts.length) url += '?' + parts.join('&');
    queue.push(url);
    send();
  }
  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) list[i].apply(window, args);
  }

  bridge.nativeCallComplete = function () { busy = false; send(); };
  bridge.fireReadyEvent = function () { fire('ready'); };
  bridge.fireChangeEvent = function (change) {
    for (var key in change) {
      if (!change.hasOwnProperty(key)) continue;
      props[key] = change[key];
      if (key === 'state') fire('stateChange', change[key]);
      if (key === 'viewable') fire('viewableChange', change[key]);
    }
  };
  bridge.fireErrorEvent = function (message, action) { fire('error', message, action); };

  mraid.getVersion = function () { return '1.0'; };
  mraid.getState = function () { return props.state; };
  mraid.getPlacementType = function () { return props.placementType; };
  mraid.isViewable = function () { return props.viewable; };
  mraid.addEventListener = function (event, listener) {
    (listeners[event] = listeners[event] || []).push(listener);
  };
  mraid.removeEventListener = function (event, listener) {
    var list = listeners[event] || [];
    for (var i = list.length - 1; i >= 0; i--) {
      if (!listener || list[i] === listener) list.splice(i, 1);
    }
  };
  mraid.open = function (url) { call('open', { url: url }); };
  mraid.close = function () { call('close'); };
  mraid.expand = function (url) {
    call('expand', { url: url, shouldUseCustomClose: props.useCustomClose });
  };
  mraid.useCustomClose = function (value) {
    props.useCustomClose = !!value;
    call('usecustomclose', { shouldUseCustomClose: props.useCustomClose });
  };
  mraid.getExpandProperties = function () {
    return { width: window.innerWidth, height: window.innerHeight, useCustomClose: props.useCustomClose, isModal: true };
  };
  mraid.setExpandProperties = function (p) {
    if (p && p.useCustomClose !== undefined) props.useCustomClose = !!p.useCustomClose;
  };
})();
