// Watch-to-earn extension for MRAID ads: calls go to the app as mraidext://<command> URLs.
// start: the activity has loaded; credit: the reward is earned (payload and signature from the
// ad server); finish: the user is done.
(function () {
  var ext = window.mraidext = {};
  function go(url) {
    window.location = url;
  }
  ext.start = function () { go('mraidext://start'); };
  ext.credit = function (payload, signature) {
    go('mraidext://credit?payload=' + encodeURIComponent(payload) +
       '&signature=' + encodeURIComponent(signature));
  };
  ext.finish = function () { go('mraidext://finish'); };
  ext.dismiss = function () { go('mraidext://dismiss'); };
})();
