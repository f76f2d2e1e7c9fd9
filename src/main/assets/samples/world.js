// The plain AR pages of this app (general_video, instantTracking) share this World: the AR video
// shown in a video element; it tells the app through the SDK's bridge when the video starts and
// when a photo is asked for.
var World = {
    addItem: function (name, markerUrl, videoUrl, transparent, x, y, scale, lang) {
        var video = document.getElementById("video");
        video.title = name;
        video.lang = ["en", "zh-Hant", "zh-Hans"][lang];
        video.style.background = transparent ? "transparent" : "black";
        video.style.transform = "translate(" + (x * 100 - 50) + "%, " + (-y * 100 - 50) + "%) scale(" + scale + ")";
        video.onplaying = function () {
            video.onplaying = null;
            architect.sendJSONObject(JSON.stringify({message: "videoStarted"}));
        };
        video.src = videoUrl;
        video.play().catch(function () {
            document.body.onclick = function () {
                document.body.onclick = null;
                video.play();
            };
        });
    },
    captureScreen: function () {
        architect.sendJSONObject(JSON.stringify({message: "captureScreen"}));
    },
    captureScreenEnd: function () {
    }
};
